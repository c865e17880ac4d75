/*
 * Shows download progress: it inflates the patcher layout, sets a font from the assets on its
 * label and time text, and keeps the screen immersive. LauncherActivity adds it under the tag
 * patcher and updates its progressbar and patchtime views.
 */
package com.britetia.dreamworld;

import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

class PatcherFragment extends Fragment {

    
	private View root;
	
	public PatcherFragment()
	{		
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	String packageName = getActivity().getPackageName();
		Resources res = getActivity().getResources();

		// Layout and ids are resolved by name, so the patcher layout must contain patchlabel and
		// patchtime for the setTypeface calls below.
		int layout_id = res.getIdentifier("patcher", "layout", packageName);
		int label_id = res.getIdentifier("patchlabel", "id", packageName);		
		int time_id = res.getIdentifier("patchtime", "id", packageName);

        // Inflating with no parent ignores the layout root's own layout params.
        root = inflater.inflate(layout_id, null);
        root.setSystemUiVisibility(VISIBILITY_FLAGS_IMMERSIVE);

        TextView patch_label = (TextView)root.findViewById(label_id);					
        TextView patch_time = (TextView)root.findViewById(time_id);		        
        // The font is read from the app's assets each time the view is created.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Data/Lego_Chalet_60_Bold.OTF");
		
        patch_label.setTypeface(font);    				
		patch_time.setTypeface(font);
		
		// Re-apply the immersive flags whenever the system UI visibility changes
        root.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
            	root.setSystemUiVisibility(VISIBILITY_FLAGS_IMMERSIVE);
            }
        });        
        
        return root;
	}
   
    
    /**
     * Sticky immersive mode hides the status and navigation bars while the layout stays
     * full-screen and stable.
     */
    private static final int VISIBILITY_FLAGS_IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
}
