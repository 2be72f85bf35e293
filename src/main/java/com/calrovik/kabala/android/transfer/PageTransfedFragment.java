package com.calrovik.kabala.android.transfer;

/**
 * Tab 1 of TransferAllActivity: the current user's finished transfers.
 */
public class PageTransfedFragment extends PageTransferingFragment {

    public PageTransfedFragment() {
        isover = true;
    }
}
