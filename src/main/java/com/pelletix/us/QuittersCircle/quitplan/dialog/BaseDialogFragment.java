/*
 * Gives dialog fragments a shared frame: onCreateView inflates a common outer layout, inflates the
 * subclass layout named by getLayoutId, lets bindContent wire it, then adds the result to the
 * frame's container view and lets touches outside the dialog cancel it.
 */
package com.pelletix.us.QuittersCircle.quitplan.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelletix.us.QuittersCircle.R;

public abstract class BaseDialogFragment extends DialogFragment {
    protected abstract int getLayoutId();
    protected abstract View bindContent(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.progress_dialog_fragment, container);
        FrameLayout mFrameLayout = (FrameLayout) root.findViewById(R.id.container);
        mFrameLayout.addView(bindContent(inflater.inflate(getLayoutId(), container)));
        getDialog().setCanceledOnTouchOutside(true);
        return root;
    }
}
