/*
 * List adapter for the activity chooser: it turns a ChooserModel's entries into rows, can hide the
 * model's default activity, caps the row count at maxActivityCount and can add a footer row. Each
 * setter calls notifyDataSetChanged only when a value really changes. Context, model observer and
 * activated-state support are reached through the owning ActivityChooserView. getCount, getItem
 * and getView all dereference the data model, so one must be set first.
 */
package com.mivorio.dev84358.app115045;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ActivityChooserAdapter extends BaseAdapter {
    /**
     * Owning view, which supplies the context, the model observer and the activated-state flag.
     */
    final ActivityChooserView chooserView;
    private ChooserModel dataModel;
    private boolean highlightDefault;
    /**
     * Upper bound on activity rows, footer excluded; getCount applies it after dropping a hidden
     * default.
     */
    private int maxActivityCount = 4;
    private boolean showDefaultActivity = true;
    private boolean showFooter;

    private ActivityChooserAdapter(ActivityChooserView activityChooserView) {
        this.chooserView = activityChooserView;
    }

    /**
     * The byte argument is ignored; construction goes through the private constructor.
     */
    ActivityChooserAdapter(ActivityChooserView activityChooserView, byte unused) {
        this(activityChooserView);
    }

    /**
     * Returns the widest row in pixels over every activity by lifting the cap to Integer.MAX_VALUE
     * for the loop and restoring it afterwards. Rows are measured with unspecified width and
     * height specs, and one view is fed back as the convert view each time. With showFooter set,
     * the footer row is measured as well.
     */
    public final int measureContentWidth() {
        int maxActivityCount = this.maxActivityCount;
        this.maxActivityCount = Integer.MAX_VALUE;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int count = getCount();
        View view = null;
        int maxWidth = 0;
        for (int i = 0; i < count; i++) {
            view = getView(i, view, null);
            view.measure(widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
        }
        this.maxActivityCount = maxActivityCount;
        return maxWidth;
    }

    public final void setMaxActivityCount(int maxActivityCount) {
        if (this.maxActivityCount != maxActivityCount) {
            this.maxActivityCount = maxActivityCount;
            notifyDataSetChanged();
        }
    }

    public final void setDataModel(ChooserModel dataModel) {
        // The previous model is read through the owning view's adapter and unregistered only while
        // the view is shown; an IllegalStateException from that call is swallowed so the new model
        // is still installed.
        ChooserModel previousModel = this.chooserView.adapter.dataModel;
        if (previousModel != null && this.chooserView.isShown()) {
            try {
                previousModel.unregisterObserver(this.chooserView.modelDataSetObserver);
            } catch (IllegalStateException e) {
            }
        }
        this.dataModel = dataModel;
        // A view that is not shown leaves the new model without the observer.
        if (dataModel != null && this.chooserView.isShown()) {
            dataModel.registerObserver(this.chooserView.modelDataSetObserver);
        }
        notifyDataSetChanged();
    }

    public final void setShowFooter(boolean showFooter) {
        if (this.showFooter != showFooter) {
            this.showFooter = showFooter;
            notifyDataSetChanged();
        }
    }

    public final void setShowDefault(boolean showDefaultActivity, boolean highlightDefault) {
        if (this.showDefaultActivity != showDefaultActivity || this.highlightDefault != highlightDefault) {
            this.showDefaultActivity = showDefaultActivity;
            this.highlightDefault = highlightDefault;
            notifyDataSetChanged();
        }
    }

    public final ResolveInfo getDefaultActivity() {
        return this.dataModel.getDefaultActivity();
    }

    public final int getActivityCount() {
        return this.dataModel.getActivityCount();
    }

    public final int getMaxActivityCount() {
        return this.maxActivityCount;
    }

    public final ChooserModel getDataModel() {
        return this.dataModel;
    }

    public final boolean isShowDefaultActivity() {
        return this.showDefaultActivity;
    }

    /**
     * Type 1 marks the footer, always the last row when showFooter is set; every other row is type
     * 0.
     */
    @Override
    public final int getItemViewType(int position) {
        return (this.showFooter && position == getCount() + -1) ? 1 : 0;
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }

    /**
     * Example: 6 activities with a default that is present but hidden give 5, the cap of 4 cuts
     * that to 4, and a footer makes 5 rows.
     */
    @Override
    public final int getCount() {
        int activityCount = this.dataModel.getActivityCount();
        if (!(this.showDefaultActivity || this.dataModel.getDefaultActivity() == null)) {
            activityCount--;
        }
        activityCount = Math.min(activityCount, this.maxActivityCount);
        if (this.showFooter) {
            return activityCount + 1;
        }
        return activityCount;
    }

    @Override
    public final Object getItem(int i) {
        switch (getItemViewType(i)) {
            case 0:
                // With the default hidden, positions shift up one model index, so row 0 shows
                // model entry 1 and entry 0 is never returned.
                if (!(this.showDefaultActivity || this.dataModel.getDefaultActivity() == null)) {
                    i++;
                }
                return this.dataModel.getActivity(i);
            case 1:
                return null;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        switch (getItemViewType(i)) {
            case 0:
                // A convert view is reused only if it carries the list-item id; a footer view with
                // id 1 forces a fresh inflate.
                if (view == null || view.getId() != R.id.abs__list_item) {
                    view = LayoutInflater.from(this.chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, viewGroup, false);
                }
                PackageManager packageManager = this.chooserView.context.getPackageManager();
                View findViewById = view.findViewById(R.id.abs__icon);
                ResolveInfo resolveInfo = (ResolveInfo) getItem(i);
                ((ImageView) findViewById).setImageDrawable(resolveInfo.loadIcon(packageManager));
                ((TextView) view.findViewById(R.id.abs__title)).setText(resolveInfo.loadLabel(packageManager));
                if (!ActivityChooserView.supportsActivatedState) {
                    return view;
                }
                // Only row 0 is highlighted, and only when the default is shown and highlighting
                // is on; other rows are cleared because a reused view keeps the activated flag
                // from its earlier row.
                if (this.showDefaultActivity && i == 0 && this.highlightDefault) {
                    view.setActivated(true);
                    return view;
                }
                view.setActivated(false);
                return view;
            case 1:
                // The footer inflates the list-item layout and replaces its id with 1, which is
                // how a recycled footer is recognised and kept.
                if (view != null && view.getId() == 1) {
                    return view;
                }
                View inflate = LayoutInflater.from(this.chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, viewGroup, false);
                inflate.setId(1);
                ((TextView) inflate.findViewById(R.id.abs__title)).setText(this.chooserView.context.getString(R.string.activity_chooser_view_see_all));
                return inflate;
            default:
                throw new IllegalArgumentException();
        }
    }
}
