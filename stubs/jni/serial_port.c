/*
 * Stand-in for the JNI library "serial_port" behind custom.android_serialport_api.SerialPort: it
 * comes with the printer vendor's library, which no registry serves. Plain POSIX termios on file
 * descriptors; any terminal device works, a pseudo-terminal too.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <fcntl.h>
#include <stdlib.h>
#include <termios.h>
#include <unistd.h>

/* SerialPort's flags */
#define BLOCKING 1

static const struct {
    jint rate;
    speed_t speed;
} speeds[] = {
    {1200, B1200}, {2400, B2400}, {4800, B4800}, {9600, B9600}, {19200, B19200},
    {38400, B38400}, {57600, B57600}, {115200, B115200}, {230400, B230400},
};

/* The termios speed for a baud rate, B0 for one that is not known. */
static speed_t speed_of(jint rate)
{
    for (size_t i = 0; i < sizeof speeds / sizeof speeds[0]; i++) {
        if (speeds[i].rate == rate)
            return speeds[i].speed;
    }
    return B0;
}

/*
 * Opens the device raw at the baud rate, 8 data bits, no parity, 1 stop bit. With BLOCKING a read
 * waits for a byte; otherwise it answers at once, 0 when nothing came. Answers the file
 * descriptor, or -1 when the baud rate is unknown or the device does not open as a terminal.
 */
JNIEXPORT jint JNICALL
Java_custom_android_1serialport_1api_SerialPort_open(JNIEnv *env, jclass cls, jstring path, jint baudrate, jint flags)
{
    speed_t speed = speed_of(baudrate);
    if (speed == B0)
        return -1;

    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    /* O_NONBLOCK so that the open does not wait for a modem's carrier */
    int fd = open(name, O_RDWR | O_NOCTTY | O_NONBLOCK);
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (fd == -1)
        return -1;

    struct termios cfg;
    if (tcgetattr(fd, &cfg) == -1) {
        close(fd);
        return -1;
    }
    cfmakeraw(&cfg);
    cfg.c_cflag |= CLOCAL | CREAD;
    cfg.c_cc[VMIN] = flags == BLOCKING ? 1 : 0;
    cfg.c_cc[VTIME] = 0;
    cfsetispeed(&cfg, speed);
    cfsetospeed(&cfg, speed);
    if (tcsetattr(fd, TCSANOW, &cfg) == -1) {
        close(fd);
        return -1;
    }
    fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) & ~O_NONBLOCK);
    /* A pseudo-terminal's master (/dev/ptmx) lets its peer /dev/pts/N open; on other devices this fails and changes nothing. */
    unlockpt(fd);
    return fd;
}

/* Reads what has come, up to the array's length. Answers the count, or -1. */
JNIEXPORT jint JNICALL
Java_custom_android_1serialport_1api_SerialPort_read(JNIEnv *env, jobject self, jint fd, jbyteArray b)
{
    jsize size = (*env)->GetArrayLength(env, b);
    jbyte *bytes = malloc(size > 0 ? size : 1);
    if (bytes == NULL)
        return -1;
    ssize_t count = read(fd, bytes, size);
    if (count > 0)
        (*env)->SetByteArrayRegion(env, b, 0, (jsize) count, bytes);
    free(bytes);
    return (jint) count;
}

/* Writes the whole array. Answers the count written, or -1. */
JNIEXPORT jint JNICALL
Java_custom_android_1serialport_1api_SerialPort_write(JNIEnv *env, jobject self, jint fd, jbyteArray b)
{
    jsize size = (*env)->GetArrayLength(env, b);
    jbyte *bytes = (*env)->GetByteArrayElements(env, b, NULL);
    if (bytes == NULL)
        return -1;
    jsize done = 0;
    while (done < size) {
        ssize_t count = write(fd, bytes + done, size - done);
        if (count == -1)
            break;
        done += (jsize) count;
    }
    (*env)->ReleaseByteArrayElements(env, b, bytes, JNI_ABORT);
    return done < size ? -1 : done;
}

/*
 * Sets the baud rate, data bits (5 to 8), parity (0 none, 1 odd, 2 even) and stop bits (1 or 2).
 * Answers 0, or -1 for a value out of range or a failed change, which leaves the port as it was.
 */
JNIEXPORT jint JNICALL
Java_custom_android_1serialport_1api_SerialPort_setparameters(JNIEnv *env, jobject self, jint fd, jint baudrate,
                                                              jint databits, jint parity, jint stopbits)
{
    static const tcflag_t sizes[] = {CS5, CS6, CS7, CS8};
    speed_t speed = speed_of(baudrate);
    struct termios cfg;
    if (speed == B0 || databits < 5 || databits > 8 || parity < 0 || parity > 2 || stopbits < 1 || stopbits > 2
        || tcgetattr(fd, &cfg) == -1)
        return -1;

    cfg.c_cflag &= ~(CSIZE | PARENB | PARODD | CSTOPB);
    cfg.c_cflag |= sizes[databits - 5];
    if (parity != 0)
        cfg.c_cflag |= PARENB | (parity == 1 ? PARODD : 0);
    if (stopbits == 2)
        cfg.c_cflag |= CSTOPB;
    cfsetispeed(&cfg, speed);
    cfsetospeed(&cfg, speed);
    return tcsetattr(fd, TCSANOW, &cfg);
}

JNIEXPORT void JNICALL
Java_custom_android_1serialport_1api_SerialPort_close(JNIEnv *env, jobject self, jint fd)
{
    close(fd);
}
