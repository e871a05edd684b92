package com.gm.mpvi.fragments;

import com.gm.mpvi.R;

/**
 * <p/>
 * A factory class to create MPVI fragments from their related button id
 * <p/>
 */
public class FragmentFactory {

    /**
     * Maps a button id to a new fragment instance. Any id not listed here, including the initial
     * inspection button, yields InitialInspection.
     */
    public static MPVIBase getFragment(int fragId) {

        MPVIBase frag;

        if (fragId == R.id.btnLeftFrnt) {
            frag = new LeftFront();
        } else if (fragId == R.id.btnLeftRear) {
            frag = new LeftRear();
        } else if (fragId == R.id.btnRightFrnt) {
            frag = new RightFront();
        } else if (fragId == R.id.btnRightRear) {
            frag = new RightRear();
        } else {
            frag = new InitialInspection();
        }

        return frag;

    }

}
