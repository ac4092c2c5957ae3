/*
 * Recognition-succeeded screen: gives ActivityRecogBase its activity id and returns false from
 * shouldBeCopiedToOcrFailure.
 */
package dalrato.conpds;

import android.view.View;

import enums.ActivityIdEnum;

public class ActivityRecogOK extends ActivityRecogBase implements View.OnClickListener{
	@Override
	protected int getActivityId() {
		return ActivityIdEnum.A_REC_OK.ordinal();
	}

    @Override
    protected boolean shouldBeCopiedToOcrFailure() {
        return false;
    }
}
