package com.zenvozo.ade.ui.screen;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.zenvozo.ade.core.bind.Binder;
import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.core.util.ui.UiUtils;
import com.zenvozo.carrymap.keyboard.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base fragment of an {@link Activity}. It inflates the layout its {@link Layout} annotation
 * names and the named options menu, then runs onFindViews, onPostFindViews, onSetListeners,
 * onPostSetListeners and onLoad once its view exists.
 */
public abstract class Fragment<TActivity extends Activity> extends androidx.fragment.app.Fragment {

    private final DisposeHelper disposeHelper = new DisposeHelper();
    private final List<Binder<?>> binders = new ArrayList<>();
    /**
     * Kept on the fragment instance, not on its view, so it stays true when a retained instance
     * makes its view again.
     */
    private boolean isViewCreatedOnce;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Layout layout = getLayout();
        // Without this the host never calls onCreateOptionsMenu, so the named menu would not be
        // inflated.
        if (layout != null && !layout.optionsMenuName().isEmpty()) {
            setHasOptionsMenu(true);
        }
        onFragmentCreate(savedInstanceState);
    }

    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Layout layout = getLayout();
        if (layout != null && !layout.layoutName().isEmpty()) {
            // attachToRoot is false because the fragment manager adds the view to the container
            // itself. getIdentifier gives 0 for an unknown name, and inflating 0 fails.
            return inflater.inflate(getIdentifier(layout.layoutName(), "layout"), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order is fixed: views are found before listeners are set on them, and onLoad runs
        // after both.
        onFindViews();
        onPostFindViews(savedInstanceState);
        onSetListeners();
        onPostSetListeners(savedInstanceState);
        // The flag is read before it is set, so only the first view of this instance gets true.
        boolean isCreateInstance = !isViewCreatedOnce;
        isViewCreatedOnce = true;
        onLoad(savedInstanceState, isCreateInstance);
    }

    protected void onFindViews() {
    }

    protected void onPostFindViews(@Nullable Bundle savedInstanceState) {
    }

    protected void onSetListeners() {
    }

    protected void onPostSetListeners(@Nullable Bundle savedInstanceState) {
    }

    /**
     * Runs last once the view exists. isCreateInstance is true for the first view of this
     * fragment instance, false when the view of a kept (retained) instance is made again.
     */
    protected void onLoad(@Nullable Bundle savedInstanceState, boolean isCreateInstance) {
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        Layout layout = getLayout();
        if (layout != null && !layout.optionsMenuName().isEmpty()) {
            int menuId = getIdentifier(layout.optionsMenuName(), "menu");
            // 0 means there is no menu of that name, so the menu is skipped rather than failing.
            if (menuId != 0) {
                inflater.inflate(menuId, menu);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    protected Layout getLayout() {
        // Layout is @Inherited, so a subclass without its own annotation uses that of its nearest
        // annotated superclass. The result is null when there is none.
        return getClass().getAnnotation(Layout.class);
    }

    protected int getIdentifier(String name, String type) {
        // Call this only while attached, because requireContext throws otherwise.
        return getResources().getIdentifier(name, type, requireContext().getPackageName());
    }

    @SuppressWarnings("unchecked")
    public TActivity getCastActivity() {
        // The result is null when not attached. The cast is unchecked, so a host of another type
        // fails only where the result is used.
        return (TActivity) getActivity();
    }

    public DisposeHelper getDisposeHelper() {
        return disposeHelper;
    }

    public KeyboardUtils getKeyboardUtils() {
        TActivity activity = getCastActivity();
        return activity == null ? null : activity.getKeyboardUtils();
    }

    /**
     * A view of this fragment's layout; null before the view exists or when the id is not in it.
     */
    public <T extends View> T findViewById(int id) {
        View view = getView();
        return view == null ? null : view.<T>findViewById(id);
    }

    public int getColor(int id) {
        return ContextCompat.getColor(requireContext(), id);
    }

    public Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(requireContext(), id);
    }

    public int getInteger(int id) {
        return getResources().getInteger(id);
    }

    /**
     * The views are visible when the condition holds, else gone.
     */
    protected void setVisibility(boolean visible, View... views) {
        UiUtils.setVisibility(visible, views);
    }

    /**
     * Finishes the screen this fragment is in.
     */
    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void startActivity(Intent intent, int enterAnim, int exitAnim) {
        startActivity(intent);
        // The transition is overridden after the start call so that it applies to this start.
        if (getActivity() != null) {
            getActivity().overridePendingTransition(enterAnim, exitAnim);
        }
    }

    @SuppressWarnings("deprecation")
    public void startActivityForResult(Intent intent, int requestCode, int enterAnim, int exitAnim) {
        startActivityForResult(intent, requestCode);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(enterAnim, exitAnim);
        }
    }

    private Map<String, Object> retained() {
        // Scoped to this fragment, so the map outlives view re-creation and configuration changes.
        // It is cleared only when the fragment is destroyed for good.
        return new ViewModelProvider(this).get(Activity.Retained.class).values;
    }

    /**
     * The binder kept under the key while this fragment lives, across view re-creation; made with
     * the given bindable the first time. Its views are unbound when the view is destroyed.
     */
    @SuppressWarnings("unchecked")
    public <V> Binder<V> obtainBinder(String key, Binder.Bindable<V> bindable) {
        Map<String, Object> values = retained();
        // The cast is unchecked, so a key reused with another value type fails only when the
        // binder is used.
        Binder<V> binder = (Binder<V>) values.get(key);
        if (binder == null) {
            binder = new Binder<>(bindable);
            values.put(key, binder);
        }
        // This check keeps one binder from being listed, and so unbound, twice.
        if (!binders.contains(binder)) {
            binders.add(binder);
        }
        return binder;
    }

    public <V> Binder<V> obtainBinder(Binder.Bindable<V> bindable) {
        // Keyed by the bindable's class name, so bindables of one class share one binder and later
        // ones are not used.
        return obtainBinder(bindable.getClass().getName(), bindable);
    }

    @Override
    public void onDestroyView() {
        // The views are unbound before the framework's own teardown of the view.
        for (Binder<?> binder : binders) {
            binder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Disposed with the fragment, not with its view, so the work goes on across view
        // re-creation.
        disposeHelper.dispose();
        super.onDestroy();
    }
}
