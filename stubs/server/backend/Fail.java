package backend;

/** Thrown by a handler to answer with one of the {@link Codes} instead of Data. */
final class Fail extends RuntimeException {

    private static final long serialVersionUID = 1L;

    final int code;

    Fail(int code) {
        super(Codes.text(code), null, false, false);
        this.code = code;
    }
}
