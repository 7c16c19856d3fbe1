/*
 * Checks that IntegrityCheck.verifyPackageName accepts the app's own context and throws
 * ArithmeticException when a wrapping context reports a different package name.
 */
package arcana.appspot;

import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.ContextWrapper;

import arcana.appspot.util.IntegrityCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntegrityCheckTest {
    @Test
    public void appRunsOnlyAsArcanaAppspot() {
        IntegrityCheck.verifyPackageName(TestDevice.context());
        // The anonymous wrapper overrides only getPackageName; every other call reaches the real
        // context.
        Context renamed = new ContextWrapper(TestDevice.context()) {
            @Override
            public String getPackageName() {
                return "com.example.copy";
            }
        };
        assertThrows(ArithmeticException.class, () -> IntegrityCheck.verifyPackageName(renamed));
    }
}
