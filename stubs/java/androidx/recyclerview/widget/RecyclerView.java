// Stand-in for androidx.recyclerview's RecyclerView (not to be had: Google's Maven repository only): a vertical
// LinearLayout that makes and binds one view holder per item of its adapter, again on each data change.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
	public static final int NO_POSITION = -1;

	private Adapter adapter;

	public RecyclerView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		if (adapter != null) adapter.recyclerView = this;
		bind();
	}

	@SuppressWarnings("unchecked")
	private void bind() {
		removeAllViews();
		if (adapter == null) return;
		for (int position = 0; position < adapter.getItemCount(); position++) {
			ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
			holder.position = position;
			adapter.onBindViewHolder(holder, position);
			addView(holder.itemView);
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		private RecyclerView recyclerView;

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public abstract VH onCreateViewHolder(android.view.ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public final void notifyDataSetChanged() {
			if (recyclerView != null) recyclerView.bind();
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;
		private int position = NO_POSITION;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public final int getAbsoluteAdapterPosition() {
			return position;
		}
	}
}
