package br.com.jaldazo.sitef.android.modules;

import android.os.Handler;
import android.os.Looper;

import br.com.jaldazo.sitef.android.CliSiTefI;
import br.com.jaldazo.sitef.android.ICliSiTefListener;

/**
 * Runs the CliSiTefI interactive loop on a background thread and relays each step to the listener
 * on the main thread. A result of 10000 means more data is needed.
 */
public class FuncoesInternas {
	private CliSiTefI clisitefi;
	private ICliSiTefListener listener;
	private int continueStatus = 0;
	private int result = 0;
	private boolean rodando = false;	
	private boolean espera = true;
	private int currentStage = 0;
	
	private Thread processoI = null;

	public FuncoesInternas(CliSiTefI clisitefi, ICliSiTefListener listener) {
		this.clisitefi = clisitefi;
		this.listener = listener;
		this.rodando = false;
		this.espera = false;
		this.continueStatus = 0;
	}

	/**
	 * Set a listener with callback methods to receiver the transactions events
	 * @param listener
	 */
	public void setListener(ICliSiTefListener listener) {
		this.listener = listener;
	}

	/**
	 * 
	 * @return listener
	 */
	public ICliSiTefListener getListener() {
		return listener;
	}

	/**
	 * Start interactive transaction with listener callback an start the Thread
	 * @param stage
	 * @param result 10000 starts the interactive collection, any other value is reported directly
	 * @return the given result
	 */
	public synchronized int processoIterativo(final int stage, int result) {
		// Any other result is reported at once on the caller's thread, with the given stage.
		if (result == 10000) {
			currentStage = stage;
			processoI = new Thread() {

				private void esperaFimColeta() throws InterruptedException {
					// Inside the anonymous Thread, "this" is the thread itself, the same object
					// continueTransaction and abortTransaction lock and notify as processoI.
					synchronized (this) {
						while (espera) {
							wait();
						}
					}
				}

				@Override
				public void run() {
					try {
						continueStatus = 0;
						rodando = true;

						do {
							// rodando is false only after abortTransaction. The abort status is
							// then passed once, before the next continuation call.
							if (!rodando) {
								rodando = true;
								clisitefi.setContinuaNavegacao(continueStatus);
							}
							FuncoesInternas.this.result = clisitefi.continuaFuncaoSiTefInterativo();
							// With no listener the loop calls again without waiting for input.
							if (FuncoesInternas.this.result == 10000 && listener != null) {

								// Set before posting, so a reply that arrives before the wait
								// starts is not lost.
								espera = true;
								new Handler(Looper.getMainLooper()).post(new Runnable() {

									@Override
									public void run() {
										listener.onData(currentStage, clisitefi.getProximoComando(), clisitefi.getTipoCampo(), clisitefi.getTamanhoMinimo(), clisitefi.getTamanhoMaximo(), clisitefi.getBuffer().getBytes());

									}
								});

								esperaFimColeta();

							}
						} while (FuncoesInternas.this.result == 10000);

						if (listener != null) {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									listener.onTransactionResult(currentStage, FuncoesInternas.this.result);
								}
							});
						}
					} catch (Exception e) {
					}

					// After this, continueTransaction and abortTransaction return -1, unless a newer
					// transaction has already replaced this thread.
					synchronized (FuncoesInternas.this) {
						if (processoI == this) {
							processoI = null;
						}
					}
				}
			};
			processoI.start();

		} else if (listener != null) {
			listener.onTransactionResult(stage, result);
		}

		return result;
	}

	/**
	 * Continue the interact transaction with value from interface
	 * @param value
	 * @return: 0 - ok, -1 - error
	 */
	public synchronized int continueTransaction(String value) {
		// Returns -1 when no interactive thread exists.
		if (processoI != null) {
			clisitefi.setBuffer(value);
			clisitefi.setContinuaNavegacao(0);
			synchronized (processoI) {

				espera = false;
				processoI.notifyAll();

			}

			return 0;
		}
		return -1;
	}

	/**
	 * Cancel a interactive transaction
	 * @param continueStatus
	 * @return: 0 - ok, -1 - error
	 */
	public synchronized int abortTransaction(int continueStatus) {
		if (processoI != null) {
			rodando = false;
			this.continueStatus = continueStatus;
			synchronized (processoI) {

				espera = false;
				processoI.notifyAll();

			}
			return 0;
		}
		return -1;
	}
}
