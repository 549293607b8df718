/**
 * Arithmetic that CLDC's Math lacks.
 */
public final class MathUtil {
    private MathUtil() {
    }

    /**
     * Rounds half up: 2.5 gives 3, -2.5 gives -2.
     */
    public static long round(final double d) {
        return (long) Math.floor(d + 0.5);
    }
}
