/*
 * Builds a RecyclerView in code, then loads every transfer once through TransferDatabase.getall.
 * When isover is true it keeps the rows whose status equals STATUS_OVER, ignoring case; otherwise
 * it keeps the rest. isover also chooses between the finished and in-progress adapters. The list
 * is read only when the view is created, so later changes appear only after the view is rebuilt.
 */
package com.calrovik.kabala.android.transfer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrovik.kabala.utils.UtilsOfDebug;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 0 of TransferAllActivity: the current user's transfers that are not "over".
 */
public class PageTransferingFragment extends Fragment {
    /**
     * Which rows this page lists: the finished ones (PageTransfedFragment) or the others.
     */
    protected boolean isover = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        List<TransferObject> datas = new ArrayList<TransferObject>();
        try {
            // If loading fails, the error is logged and the rows gathered so far are kept. A
            // failed load therefore shows an empty page.
            for (TransferObject data : TransferDatabase.getall(getContext())) {
                // For example, with isover false, a row whose status is STATUS_OVER gives true,
                // which does not equal false, so the row is skipped.
                if (isover == data.getStatus().equalsIgnoreCase(TransferConstants.STATUS_OVER)) {
                    datas.add(data);
                }
            }
        } catch (Exception e) {
            UtilsOfDebug.error(e);
        }
        if (isover) {
            recyclerView.setAdapter(new PageTransfedAdapter(getContext(), recyclerView, datas));
        } else {
            recyclerView.setAdapter(new PageTransferingAdapter(getContext(), recyclerView, datas));
        }
        return recyclerView;
    }
}
