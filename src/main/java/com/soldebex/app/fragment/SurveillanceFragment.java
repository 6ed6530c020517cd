/*
 * Shows the static surveillance screen by inflating fragment_surveillance, left unattached because
 * the fragment manager adds it to the container.
 */
package com.soldebex.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.soldebex.app.R;

public class SurveillanceFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_surveillance, container, false);
    }
}
