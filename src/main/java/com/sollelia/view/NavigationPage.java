/*
 * Page navigation bar with previous, page and next buttons, where the page button shows an
 * index-and-size text. setPageInfo stores the numbers and updates the label. setEnabled turns the
 * buttons on or off from those stored numbers, and one click listener serves all three buttons.
 */
package com.sollelia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.sollelia.R;

public class NavigationPage extends RelativeLayout {


    Context context;
    Button previousButton;
    Button nextButton;
    Button pageButton;
    int pageIndex;
    int pageSize;
    boolean enabled;

    public NavigationPage(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.navigation_page, this);

        nextButton = (Button)findViewById(R.id.navigation_page_button_next);
        previousButton = (Button)findViewById(R.id.navigation_page_button_previous);
        pageButton = (Button)findViewById(R.id.navigation_page_button_page);
        // Starts at page 0 of 0 so the label has text before any data arrives.
        setPageInfo(0, 0);
    }

    /**
     * 设置页码
     */
    public void setPageInfo(int pageIndex, int pageSize){
        // Only the label changes here; button states follow the new numbers only after the next
        // setEnabled call.
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
        pageButton.setText(String.format(context.getString(R.string.text_format_page), pageIndex, pageSize));
    }

    public Button getBtnNext(){
        return nextButton;
    }

    public Button getBtnPage(){
        return pageButton;
    }

    public Button getBtnPrivious(){
        return previousButton;
    }

    public Context getMyContext(){
        return context;
    }

    public int getPageIndex(){
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Reports this class's own flag rather than View's enabled state; it stays false until
     * setEnabled is called.
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // With page 1 of 3, the page and next buttons are on and previous is off. With 3 of 3,
        // next turns off as well. With 0 of 0, all three stay off.
        if(enabled){
            if(pageSize>1)
                pageButton.setEnabled(true);
            else
                pageButton.setEnabled(false);
            if(pageIndex>1)
                previousButton.setEnabled(true);
            else
                previousButton.setEnabled(false);
            if(pageIndex<pageSize)
                nextButton.setEnabled(true);
            else
                nextButton.setEnabled(false);
        }else{
            pageButton.setEnabled(false);
            nextButton.setEnabled(false);
            previousButton.setEnabled(false);
        }

    }

    /**
     * Routes clicks to the three buttons instead of the layout, so the listener has to tell them
     * apart by the clicked view.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        nextButton.setOnClickListener(l);
        previousButton.setOnClickListener(l);
        pageButton.setOnClickListener(l);
    }

    public NavigationPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
}
