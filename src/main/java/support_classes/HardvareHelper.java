package support_classes;

import android.content.Context;
import android.os.Vibrator;

public class HardvareHelper {

	public static void vibrate(Integer delay_milliseconds, Context c) {
		// The Integer is unboxed for vibrate(long), so null throws NullPointerException.
		Vibrator v = (Vibrator) c.getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE); // Adding the vibration, with the
											// length of seconds in ms.
		v.vibrate(delay_milliseconds);

	}

}
