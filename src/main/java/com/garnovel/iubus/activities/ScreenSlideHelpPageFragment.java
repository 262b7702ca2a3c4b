/*
 * One page of the help slideshow, whose look depends on its position. Page 0 shows the first help
 * image with the button hidden, and page 1 shows the second image with the button visible. The
 * button closes the slideshow and opens the home screen.
 */
package com.garnovel.iubus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garnovel.iubus.R;

/**
 * Page of the help slideshow
 *
 */
public class ScreenSlideHelpPageFragment extends Fragment {
	public int position = 0;

	// Used when the framework re-creates the page; the position comes back from its arguments.
	public ScreenSlideHelpPageFragment() {
	}

	/**
	 * Stores the position in the arguments as well as in the field, so a page re-created through
	 * the empty constructor gets it back in onCreateView.
	 */
	public ScreenSlideHelpPageFragment(int position) {
		this.position = position;
		Bundle args = new Bundle();
		args.putInt("position", position);
		setArguments(args);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (getArguments() != null) position = getArguments().getInt("position");
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_screen_slide_page, container, false);
        Button buttonEntendi = (Button) rootView.findViewById(R.id.btn_entendi);
        
        switch (position) {
		case 0:
			rootView.setBackgroundResource(R.drawable.screen_helper_1);
			buttonEntendi.setVisibility(View.INVISIBLE);
			break;
		case 1:
			rootView.setBackgroundResource(R.drawable.screen_helper_2);
			buttonEntendi.setVisibility(View.VISIBLE);
			break;
        // Any other position keeps the layout's own background and the button's visibility from
        // the layout.
        default:
        	break;
		}
        
        buttonEntendi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
				Intent i = new Intent(getActivity(), HomeIuBus.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);				
			}
		});

        return rootView;
    }
}
