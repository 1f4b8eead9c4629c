/*
 * Implements IPinPad by passing each call to CliSiTefI. isPresent turns its integer status into a
 * boolean, where 1 means present and 0 means absent.
 */
package br.com.jaldazo.sitef.android.modules;

import br.com.jaldazo.sitef.android.CliSiTefI;

public class PinPad implements IPinPad {

	private CliSiTefI clisitefi;

	public PinPad(CliSiTefI clisitefi) {
		this.clisitefi = clisitefi;
	}

	@Override
	public boolean isPresent() throws Exception {
		int result = clisitefi.verificaPresencaPinPad();
		if (result == 0) {
			return false;
		} else if (result == 1) {
			return true;
		}

		// Any status other than 0 or 1, such as -5, becomes an Exception that shows that code in
		// brackets.
		throw new Exception("IPinPad.isPresent err [" + result + "]");
	}

	@Override
	public int setDisplayMessage(String mensage) {
		return setDisplayMessage(mensage, false);
	}

	@Override
	public int setDisplayMessage(String mensage, boolean isPermanente) {
		if (isPermanente) {
			return clisitefi.escreveMensagemPermanentePinPad(mensage);
		}
		return clisitefi.escreveMensagemPermanentePinPad(mensage);
	}

	@Override
	public int readYesNo(String mensage) {
		return clisitefi.leSimNaoPinPad(mensage);
	}

}
