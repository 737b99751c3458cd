/*
 * Builds a bottom sheet dialog from a layout with a title, an item list and a cancel button.
 * builder() must run first: it finds the views, wires up cancel and creates the full-width Dialog,
 * and every later setter uses what it stores. Items are TextViews added in order, each tied to its
 * index. Tapping an item calls its listener and then dismisses the sheet; the cancel button
 * cancels it, which is what the OnCancelListener hears.
 */
package com.renvafen.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvafen.common.R;

/**
 * Sheet of text items above a cancel button, at the bottom of the screen. Built with builder()
 * (also spelt build/create/initSheet/initViews/setup), then items are added and show() is called.
 * A tapped item dismisses the sheet and calls its listener with the item's index.
 */
public class ActionSheet extends BaseDialog {
    private TextView titleView;
    private LinearLayout itemsLayout;
    /**
     * Index for the next item. It only grows, so indices follow the order of addSheetItem calls,
     * from 0.
     */
    private int itemCount = 0;

    public ActionSheet(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_action_sheet;
    }

    public ActionSheet builder() {
        // contentView, dialog and context come from BaseDialog. setTitle, addSheetItem and
        // setOnCancelListener use the fields set here, so calling any of them before builder
        // fails.
        titleView = (TextView) contentView.findViewById(R.id.tv_sheet_title);
        // The title stays hidden until setTitle gets a non-empty string.
        titleView.setVisibility(View.GONE);
        itemsLayout = (LinearLayout) contentView.findViewById(R.id.ll_sheet_items);
        contentView.findViewById(R.id.tv_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so a listener set through setOnCancelListener runs.
                dialog.cancel();
            }
        });
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(contentView);
        if (dialog.getWindow() != null) {
            // Start and bottom gravity with zero offsets and a match-parent width pin the sheet to
            // the bottom edge across the full width.
            dialog.getWindow().setGravity(Gravity.START | Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);
        }
        return this;
    }

    public ActionSheet build() {
        return builder();
    }

    public ActionSheet create() {
        return builder();
    }

    public ActionSheet initSheet() {
        return builder();
    }

    public ActionSheet initViews() {
        return builder();
    }

    public ActionSheet setup() {
        return builder();
    }

    public ActionSheet setTitle(String title) {
        titleView.setText(title);
        // A null or empty title hides the title row again.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Adds an item; color is a colour string such as "#333333" (null or empty keeps the default).
     */
    public ActionSheet addSheetItem(String text, String color, final ActionSheetListener listener) {
        // Post-increment: the first item gets 0, the second 1, and so on.
        final int which = itemCount++;
        TextView item = new TextView(context);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // Color.parseColor throws IllegalArgumentException on a string it cannot read; #333333 is
        // used only for null or empty.
        item.setTextColor(TextUtils.isEmpty(color) ? Color.parseColor("#333333") : Color.parseColor(color));
        item.setBackgroundResource(R.drawable.actionsheet_item_selector);
        // 50 dp in pixels for this screen: 150 px at density 3.0, truncated toward zero.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(which);
                }
                // dismiss, not cancel, so tapping an item does not reach the OnCancelListener. The
                // item's listener runs before the sheet closes.
                dialog.dismiss();
            }
        });
        // A divider 1 pixel high goes before every item except the first: items a, b and c lay out
        // as a, divider, b, divider, c.
        if (which > 0) {
            itemsLayout.addView(new DividerLine(context), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        itemsLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return this;
    }

    public ActionSheet addSheetItem(String text, String color, final OnSheetItemClickListener listener) {
        // Wraps the single-method listener as an ActionSheetListener whose onItemClick override
        // replaces the default chain, so only onClick is called.
        return addSheetItem(text, color, new ActionSheetListener() {
            @Override
            public void onItemClick(int which) {
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
    }

    public ActionSheet addItem(String text, String color, ActionSheetListener listener) {
        return addSheetItem(text, color, listener);
    }

    public ActionSheet addItem(String text, String color, OnSheetItemClickListener listener) {
        return addSheetItem(text, color, listener);
    }

    public ActionSheet addButton(String text, String color, ActionSheetListener listener) {
        return addSheetItem(text, color, listener);
    }

    public ActionSheet addMenuItem(String text, String color, ActionSheetListener listener) {
        return addSheetItem(text, color, listener);
    }

    public ActionSheet setOnCancelListener(final OnCancelListener listener) {
        // Replaces any cancel listener on the dialog. A null listener is accepted, and cancelling
        // then does nothing extra.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        return this;
    }

    /**
     * Item tap, by index from 0 in the order added. Implementations override any one of the
     * methods: each default hands on to the next.
     */
    public interface ActionSheetListener {
        /**
         * The defaults chain onItemClick to onClick to onItemSelected to onSheetItemClick, which
         * does nothing. addSheetItem calls onItemClick, so an override of any one link is reached,
         * and overriding an early link cuts off the later ones.
         */
        default void onItemClick(int which) {
            onClick(which);
        }

        default void onClick(int which) {
            onItemSelected(which);
        }

        default void onItemSelected(int which) {
            onSheetItemClick(which);
        }

        default void onSheetItemClick(int which) {
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    /**
     * The sheet was cancelled: the cancel button, back, or a touch outside.
     */
    public interface OnCancelListener {
        void onCancel();
    }
}
