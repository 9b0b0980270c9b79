/*
 * Builds the tab strip: six equal-width icon tabs whose selected state is kept by selectTab. The
 * constructor styles and adds each tab, sets icons and texts, selects index 1, and only then
 * attaches a click listener to each tab, five of which receive this strip. Selecting a tab asks
 * the shared ViewMenuHome instance and the dashboard to re-layout.
 */
package com.velrimex.dorrato;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;

public class ViewSortTab extends ViewGroup
{
    /**
     * Taken from the VelriMex singleton in the constructor and fetched again in selectTab while
     * still null.
     */
    private ViewDashboard dashboard;
    Button[] tabs;
    Button homeTab;
    Button trackMenuTab;
    Button editTab;
    Button effectsTab;
    Button colorTab;
    Button helpTab;
    Context context;

    public ViewSortTab(Context context, AttributeSet attr)
    {
        super(context, attr);
        this.context = context;
        this.dashboard = VelriMex.getInstance().dashboard;
        // Array order sets each tab's left-to-right slot and the index that selectTab uses.
        this.tabs = new Button[6];

        this.homeTab = new Button(context);
        this.trackMenuTab = new Button(context);
        this.editTab = new Button(context);
        this.effectsTab = new Button(context);
        this.colorTab = new Button(context);
        this.helpTab = new Button(context);

        this.tabs[0] = this.homeTab;
        this.tabs[1] = this.trackMenuTab;
        this.tabs[2] = this.editTab;
        this.tabs[3] = this.effectsTab;
        this.tabs[4] = this.colorTab;
        this.tabs[5] = this.helpTab;

        // Tabs are added as children here, before their icons and texts are set.
        for (int i = 0; i < tabs.length; i++)
        {
            this.tabs[i].setBackgroundResource(R.drawable.background_tab);
            this.tabs[i].setTextColor(0xFFFFFFFF);
            this.tabs[i].setTextSize(8);
            this.tabs[i].setGravity(Gravity.CENTER);
            this.tabs[i].setPadding(5, 5, 5, 5);
            this.addView(this.tabs[i]);
        }

        this.homeTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_home_blue, 0, 0);
        this.trackMenuTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_wrap_text_blue, 0, 0);
        this.editTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_chrome_reader_mode_blue, 0, 0);
        this.effectsTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_view_day_blue, 0, 0);
        this.colorTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_settings_blue, 0, 0);
        this.helpTab.setCompoundDrawablesWithIntrinsicBounds(0, android.R.drawable.ic_menu_help, 0, 0);

        // Alpha 100 of 255 makes the strip a translucent dark grey.
        this.setBackgroundColor(Color.argb(100, 50, 50, 50));
        this.homeTab.setText(context.getString(R.string.info));
        this.trackMenuTab.setText(context.getString(R.string.widget_music_themes));
        this.editTab.setText(context.getString(R.string.editor));
        this.effectsTab.setText(context.getString(R.string.music));
        this.colorTab.setText(context.getString(R.string.apply));
        this.helpTab.setText(context.getString(R.string.sort_help));
        // Index 1 marks the track menu tab as selected at start, before any click listener exists.
        this.selectTab(1);

        this.homeTab.setOnClickListener(new HomeTabClickListener(this));
        this.trackMenuTab.setOnClickListener(new TrackMenuTabClickListener(this));
        this.editTab.setOnClickListener(new EditTabClickListener(this));
        this.effectsTab.setOnClickListener(new EffectsTabClickListener(this));
        this.colorTab.setOnClickListener(new ColorPickerClickListener(this));
        this.helpTab.setOnClickListener(new HelpClickListener());
    }

    /**
     * For an index from 0 to 5 exactly one tab ends up selected; any other index deselects all
     * six.
     */
    public final void selectTab(int index)
    {
        if (this.dashboard == null) this.dashboard = VelriMex.getInstance().dashboard;

        for (int i = 0; i < this.tabs.length; i++)
        {
            if (i != index) this.tabs[i].setSelected(false);
            else this.tabs[i].setSelected(true);
        }

        // Either target may be missing; each is re-laid out only if present.
        ViewMenuHome menu = ViewMenuHome.instance;
        if (menu != null) menu.requestLayout();
        if (this.dashboard != null) this.dashboard.requestLayout();
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (!changed) return;

        // Width is split into six by integer division, so 600 px gives 100 px per tab, and each
        // tab takes the full height.
        int itemWidth = (r - l) / this.tabs.length;
        int itemHeight = (b - t);
        for (int i = 0; i < this.tabs.length; i++) this.tabs[i].layout(i * itemWidth + l, 0, (i + 1) * itemWidth + l, itemHeight);
    }
}
