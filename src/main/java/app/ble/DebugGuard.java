package app.ble;

import android.os.Debug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Opaque-predicate guard. Its methods are resolved reflectively by encoded name,
// so they keep their generated names.
public class DebugGuard {
    public static int state;
    public static int divisor;
    public static int offset;
    public static int target;
    private static int reserved;

    static {
        try {
            state = 66;
            divisor = 2;
            offset = 1;
            Method method = DebugGuard.class
                    .getMethod(StringDecoder.decode("", '=', '\0'));
            Object result;
            try {
                result = method.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            int value = (Integer) result;
            if (value * (offset + value) % divisor != 0) {
                state = 26;
                Method targetMethod = DebugGuard.class
                        .getMethod(StringDecoder.decode("", '\u0007', '\u0002'));
                Object targetResult;
                try {
                    targetResult = targetMethod.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                target = (Integer) targetResult;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void b044B044B044B044Bыы() {
        try {
            Method debugMethod = Debug.class
                    .getMethod(StringDecoder.decodeKeyed("", 'p', '\u00b9', '\0'));
            Object debugResult;
            try {
                debugResult = debugMethod.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            boolean isDebugged = (Boolean) debugResult;
            if ((state + offset) * state % divisor != target) {
                if (state * (offset + state) % divisor != 0) {
                    state = 52;
                    target = 5;
                }
                Method stateMethod = DebugGuard.class
                        .getMethod(StringDecoder.decodeKeyed("", '\u008a', '\u009c', '\u0001'));
                Object stateResult;
                try {
                    stateResult = stateMethod.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) stateResult;
                target = 34;
            }
            if (isDebugged) {
                Method debuggedMethod = DebugGuard.class
                        .getDeclaredMethod(StringDecoder.decodeKeyed("", 'f', '\u00d5', '\u0003'));
                try {
                    debuggedMethod.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                try {
                    // Always throws NegativeArraySizeException
                    while (true) {
                        int[] array = new int[-1];
                    }
                } catch (Exception e) {
                    state = 32;
                }
            } else {
                Method cleanMethod = DebugGuard.class
                        .getDeclaredMethod(StringDecoder.decodeKeyed("", '\u00c5', '\u0006', '\u0001'));
                try {
                    cleanMethod.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static int b044B044Bы044Bыы() {
        return 1;
    }

    public static int b044Bы044B044Bыы() {
        return 80;
    }

    private static void b044Bыыы044Bы() {
        try {
            if (state * (offset + state) % divisor != 0) {
                state = 47;
                offset = 60;
                if ((60 + 47) * 47 % divisor != 0) {
                    Method stateMethod = DebugGuard.class
                            .getMethod(StringDecoder.decode("", '/', '\0'));
                    Object stateResult;
                    try {
                        stateResult = stateMethod.invoke(null);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    state = (Integer) stateResult;
                    Method offsetMethod = DebugGuard.class
                            .getMethod(StringDecoder.decodeKeyed("", '"', 'h', '\u0003'));
                    Object offsetResult;
                    try {
                        offsetResult = offsetMethod.invoke(null);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    offset = (Integer) offsetResult;
                }
            }
            SecondaryGuard.check();
            int check = (offset + state) * state % divisor;
            Method expectedMethod = DebugGuard.class
                    .getMethod(StringDecoder.decodeKeyed("", '\u00f4', '\u00a3', '\u0002'));
            Object expected;
            try {
                expected = expectedMethod.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (check != ((Integer) expected).intValue()) {
                Method resetMethod = DebugGuard.class
                        .getMethod(StringDecoder.decodeKeyed("", '\u00f8', '\u00cc', '\u0001'));
                Object resetResult;
                try {
                    resetResult = resetMethod.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) resetResult;
                offset = 62;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static void bы044B044B044Bыы() {}

    public static int bыы044B044Bыы() {
        return 0;
    }

    private static void bыыыы044Bы() {}

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
