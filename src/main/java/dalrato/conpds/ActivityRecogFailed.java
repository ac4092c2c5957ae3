/*
 * Recognition-failed screen: gives ActivityRecogBase its activity id and returns true from
 * shouldBeCopiedToOcrFailure.
 */
package dalrato.conpds;

import android.view.View;

import enums.ActivityIdEnum;

public class ActivityRecogFailed extends ActivityRecogBase implements View.OnClickListener{
	@Override
	protected int getActivityId() {
		return ActivityIdEnum.A_REC_FAILED.ordinal();
	}

    @Override
    protected boolean shouldBeCopiedToOcrFailure() {
        return true;
    }
}
