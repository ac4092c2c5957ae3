package dalrato.conpds.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import dalrato.conpds.MainActivity;
import dalrato.conpds.R;

/**
 *
 * Fragment class with single Home button
 *
 * Goal of this class is to hide complexity of creating and maintaining Home button by easy ways
 */
public class TopLineWithHomeButtonFragment extends Fragment implements View.OnClickListener
{
    private Button btnHome;
    private int CURENT_ATRIBUTE = -1;
    private int FINISH_PARENT_ACTIVITY = 1;
    private int FINISH_PARENT_ACTIVITY_AND_START_MAIN_FRAGMENT = 2;



    /**
     * Inflating with a null parent ignores the layout params on the root of
     * top_line_fragment_with_home_button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.top_line_fragment_with_home_button, null);

        //initialize control and views
        btnHome = (Button) rootView.findViewById(R.id.btnHome);
        btnHome.setOnClickListener(this);

        return rootView;
    }//end of onCreateView(...) method


    @Override
    public void onClick(View view)
    {
        // Checks the id so this listener can be attached to more views without each of them acting
        // as Home.
        if(view.getId() == R.id.btnHome)
        {
            processHomeBtnPress();
        }
    }//end of onClick(...) method



    /**
     * CLEAR_TOP removes every activity above an existing MainActivity in the task instead of
     * stacking another one. The host activity is then finished so Back cannot return to it.
     */
    private void processHomeBtnPress()
    {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }//end of processHomeBtnPress() method


}//end of TopLineWithHomeButtonFragment class
