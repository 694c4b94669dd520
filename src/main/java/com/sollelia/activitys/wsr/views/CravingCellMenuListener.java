/*
 * Routes the choices from a cell's long-press menu back to that cell. A selection or an outside
 * touch first dismisses the cell's popup window. Item 0 then reports a delete, and item 1 an edit,
 * of the cell's recordTime to the cell's listener, if one is set.
 */
package com.sollelia.activitys.wsr.views;

import com.sollelia.view.popup.PopupSelectSingleView;

class CravingCellMenuListener implements PopupSelectSingleView.Listener {
    final CravingCellView cellView;

    CravingCellMenuListener(CravingCellView v) {
        cellView = v;
    }

    @Override
    public void onOutsideTouch() {
        if (cellView.popupWindow != null) {
            cellView.popupWindow.dismiss();
        }
    }

    @Override
    public void onItemSelected(int id) {
        if (cellView.popupWindow != null) {
            cellView.popupWindow.dismiss();
        }

        // Ids follow the order of the choices array built in CravingCellView: remove first, edit
        // second.
        switch (id) {
            case 0:
                if (cellView.listener != null) {
                    cellView.listener.onRecordDelete(cellView.recordTime);
                }
                break;
            case 1:
                if (cellView.listener != null) {
                    cellView.listener.onRecordEdit(cellView.recordTime);
                }
                break;
        }
    }
}
