/*
 * Makes System.exit throw during tests instead of stopping the JVM. The runner keeps Robolectric's
 * default interceptors and appends an ExitInterceptor bound to System.exit. Robolectric can reach
 * that interceptor through either of two paths: handle, which returns a function, or
 * getMethodHandle, which returns a static handle. Both paths end in exit, so code under test can
 * call System.exit and the test can then expect or catch the resulting exception.
 */
package arcana.appspot;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Robolectric runner under which System.exit, called from a class the test's @Config instruments,
 * throws SecurityException("System.exit(status)") instead of ending the test JVM.
 */
public class NoExitRunner extends RobolectricTestRunner {
    public NoExitRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        // Copies the default interceptors first so Robolectric's own ones stay in place; the exit
        // interceptor is only added on top of them.
        List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
        interceptors.add(new ExitInterceptor());
        return interceptors;
    }

    /** Made again inside the sandbox by its no-argument constructor. */
    public static class ExitInterceptor extends Interceptor {
        public ExitInterceptor() {
            // Binds the interceptor to the static System.exit method, so only calls to that method
            // are routed to handle or getMethodHandle.
            super(new MethodRef(System.class, "exit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            return (theClass, value, params) -> {
                // params[0] is System.exit's int argument, boxed. It is cast to Integer and
                // unboxed for exit, which always throws, so the null return is never reached.
                exit((Integer) params[0]);
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            // Looks up exit with the MethodType the call site asks for, (int)void for System.exit,
            // so the returned handle can replace the original call directly.
            return MethodHandles.lookup().findStatic(ExitInterceptor.class, "exit", type);
        }

        static void exit(int status) {
            throw new SecurityException("System.exit(" + status + ")");
        }
    }
}
