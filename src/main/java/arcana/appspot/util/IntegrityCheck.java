package arcana.appspot.util;

import android.content.Context;

public class IntegrityCheck
{
	public static void verifyPackageName(Context context){
		/* Deliberately crashes when the package name has been changed. */
		if(!(context.getPackageName().equals("arcana.appspot"))){
			// Integer division by zero throws ArithmeticException, which ends the caller when the
			// package name differs.
			int x = 1/0;
		}
	}
}
