/*
 * Exercises the picker, masked view, segmented control and parallax widgets of RbfaPackage on a
 * real activity, with native graphics so drawn pixels can be read. Views come from the package's
 * view manager list by index, take props through updateProperties with Java-only maps, and are
 * measured and laid out by hand. Their events are read through bridge.events. Work that the
 * modules queue as UI blocks on the mocked UIManagerModule is run by runUiBlocks against a mocked
 * NativeViewHierarchyManager, whose resolveView each test stubs for its React tags. The index
 * order of createViewManagers and createNativeModules is relied on throughout.
 */
package be.calvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.atLeast;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import be.calvivio.maskedview.MaskedView;
import be.calvivio.maskedview.MaskedViewModule;
import be.calvivio.parallax.ParallaxModule;
import be.calvivio.picker.Picker;
import be.calvivio.picker.PickerControl;
import be.calvivio.segmentedcontrol.SegmentedControl;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.scroll.ReactScrollView;
import com.facebook.react.views.view.ReactViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    private MainActivity activity;
    private ReactBridge bridge;
    /**
     * Stands in for React's view registry: queued UI blocks resolve React tags through it.
     */
    private final NativeViewHierarchyManager views = mock(NativeViewHierarchyManager.class);

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = new ReactBridge(activity);
    }

    @After
    public void close() {
        bridge.close();
    }

    /** A view made by the RbfaPackage view manager of that index, laid out in the activity. */
    @SuppressWarnings("unchecked")
    private <V extends View> V createView(int index, int width, int height) {
        // Each call builds a new RbfaPackage and takes the manager at that index; the view gets
        // React tag index + 10, and the three nulls leave initial props, state and the responder
        // handler unset.
        V view = (V) ((ViewManager<View, ?>) new RbfaPackage().createViewManagers(bridge.context).get(index))
                .createView(index + 10, bridge.themed(activity), null, null, null);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(width, height));
        // Exact measure specs and a layout at (0, 0) give the view its requested size at once, as
        // React's own layout would.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    /**
     * Props are alternating name and value pairs, as in a React diff; update(3, control,
     * "selectedIndex", 2) passes selectedIndex = 2 to the segmented control's manager.
     */
    @SuppressWarnings("unchecked")
    private void update(int index, View view, Object... props) {
        ((ViewManager<View, ?>) new RbfaPackage().createViewManagers(bridge.context).get(index))
                .updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(props)));
    }

    @Test
    public void pickerModalListsTheItemsHighlightsTheSelectionAndATapSendsTheValue() {
        // Index 2 of the view managers yields the picker.
        PickerControl picker = createView(2, 300, 40);
        update(2, picker, "items", JavaOnlyArray.of(JavaOnlyMap.of("label", "Club A", "value", "a"), JavaOnlyMap.of("label", "Club B", "value", "b")));
        update(2, picker, "selectedValue", "b");
        update(2, picker, "visible", true);
        shadowOf(Looper.getMainLooper()).idle();
        // Turning visible on opens the modal and sends the first visibility event, with visible
        // true.
        assertTrue(bridge.events("onVisibilityChangeEvent").get(0).getBoolean("visible"));

        // The item list is found by a depth-first search from the activity window's decor view.
        RecyclerView list = findRecycler(activity.getWindow().getDecorView());
        // AT_MOST specs let the list size itself to its items, up to 300 by 600 px, and the layout
        // binds one child per item: two here.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        assertEquals(2, list.getChildCount());
        assertEquals("Club A", ((TextView) list.getChildAt(0)).getText().toString());
        // The second item, value "b", matches selectedValue and carries the selection color.
        assertEquals(Picker.SELECTED_ITEM_COLOR, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());

        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A tap sends the item's value, moves the highlight to it and closes the modal, which
        // sends a second visibility event with visible false.
        assertEquals("a", bridge.events("onValueChangeEvent").get(0).getString("value"));
        assertEquals(Picker.SELECTED_ITEM_COLOR, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertFalse(bridge.events("onVisibilityChangeEvent").get(1).getBoolean("visible"));
        // A screen that keeps `visible` in its state sets it to false after the close: no change.
        update(2, picker, "visible", false);
        assertEquals(2, bridge.events("onVisibilityChangeEvent").size());

        // A new list shows in a modal that is open again, and Back closes it.
        update(2, picker, "items", JavaOnlyArray.of(JavaOnlyMap.of("label", "Cup", "value", "cup"),
                JavaOnlyMap.of("label", "Super", "value", "super"), JavaOnlyMap.of("label", "Friendly", "value", "friendly")));
        // Reopening with three items makes the next visibility event the third one.
        update(2, picker, "visible", true);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        // The reopened list binds three children, one per new item.
        assertEquals(3, list.getChildCount());
        assertEquals("Cup", ((TextView) list.getChildAt(0)).getText().toString());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back closes the modal, and the fourth visibility event reports visible false.
        assertEquals(4, bridge.events("onVisibilityChangeEvent").size());
        assertFalse(bridge.events("onVisibilityChangeEvent").get(3).getBoolean("visible"));
        // No closed modal left a back stack entry: the next Back reaches the default handler.
        activity.onBackPressed();
        // isFinishing shows that the activity's default Back handling ran.
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first: returns the first RecyclerView met, checking a view before its children, or
     * null when there is none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void maskedViewCutsARoundedSpotlightAndTakesEveryTouch() {
        // Index 5 gives the masked view; the spotlight is cut out of its black background.
        MaskedView mask = createView(5, 200, 200);
        mask.setBackgroundColor(Color.BLACK);
        // The box is in dp: it spans x 20 to 100 and y 20 to 60, scaled by density into pixels
        // when drawn.
        update(5, mask, "focusPoint", JavaOnlyMap.of("x", 20.0, "y", 20.0, "width", 80.0, "height", 40.0));
        mask.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        mask.layout(0, 0, 200, 200);
        Bitmap pixels = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        mask.draw(new Canvas(pixels));
        float density = activity.getResources().getDisplayMetrics().density;

        // (60, 40) dp is the box's center and (25, 40) sits near its left edge at mid-height,
        // clear of the corners; both must be transparent.
        assertEquals(Color.TRANSPARENT, pixels.getPixel((int) (60 * density), (int) (40 * density)));
        assertEquals(Color.TRANSPARENT, pixels.getPixel((int) (25 * density), (int) (40 * density)));
        // Outside the spotlight, and in its rounded corner (radius a quarter of the height).
        assertEquals(Color.BLACK, pixels.getPixel(180, 180));
        // The corner radius is 40 / 4 = 10 dp, so its arc is centered at (30, 30); the point (21,
        // 21) lies inside the box but about 12.7 dp from that center, so it stays black.
        assertEquals(Color.BLACK, pixels.getPixel((int) (21 * density), (int) (21 * density)));
        // A press at the spotlight's center still returns true, so the view consumes every touch,
        // including ones inside the hole.
        assertTrue(mask.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 40, 0)));
    }

    @Test
    public void measureViewResolvesTheBoxInDpOrRejects() {
        // Index 4 of the native modules is MaskedViewModule; measureView looks for a view by
        // nativeID under the view resolved from a React tag.
        MaskedViewModule module = (MaskedViewModule) new RbfaPackage().createNativeModules(bridge.context).get(4);
        FrameLayout parent = new FrameLayout(activity);
        View target = new View(activity);
        // measureView matches this tag value against its first argument.
        target.setTag(com.facebook.react.R.id.view_tag_native_id, "goal");
        parent.addView(target, new FrameLayout.LayoutParams(100, 50));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(parent);
        parent.layout(0, 0, 300, 300);
        // The target is 100 × 50 px at (30, 60) in its parent; the expected x and y come from its
        // screen location, so any window offset is included.
        target.layout(30, 60, 130, 110);
        when(views.resolveView(5)).thenReturn(parent);
        // Tag 6 makes resolveView throw, as for a tag with no view; measureView must turn that
        // into a rejection.
        doThrow(new IllegalArgumentException()).when(views).resolveView(6);
        Promise found = mock(Promise.class);
        Promise missing = mock(Promise.class);
        Promise noParent = mock(Promise.class);

        module.measureView("goal", 5, found);
        module.measureView("nothing", 5, missing);
        module.measureView("goal", 6, noParent);
        // Each of the three measureView calls queues one UI block, so the last three are run.
        runUiBlocks(3);

        float density = activity.getResources().getDisplayMetrics().density;
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        ArgumentCaptor<ReadableMap> box = ArgumentCaptor.forClass(ReadableMap.class);
        verify(found).resolve(box.capture());
        // Pixels are divided by density to give dp; at a density of 2 the 100 × 50 px target
        // reports 50 × 25.
        assertEquals(location[0] / density, box.getValue().getDouble("x"), 0.001);
        assertEquals(location[1] / density, box.getValue().getDouble("y"), 0.001);
        assertEquals(100 / density, box.getValue().getDouble("width"), 0.001);
        assertEquals(50 / density, box.getValue().getDouble("height"), 0.001);
        verify(missing).reject("Error", "No view with nativeID nothing was found.");
        verify(noParent).reject("Error", "Parent with handle 6 was not found.");
    }

    @Test
    public void segmentedControlSelectsByPropAndByReleaseAndFollowsTheAppearance() {
        // Index 3 of the view managers yields the segmented control.
        SegmentedControl control = createView(3, 300, 40);
        update(3, control, "values", JavaOnlyArray.of("Men", "Women", "Youth"));
        // React lays the control out, its draw sizes the segments, and it then lays itself out again.
        control.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        control.layout(0, 0, 300, 40);
        control.draw(new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        TextView first = (TextView) control.getChildAt(0);
        TextView third = (TextView) control.getChildAt(2);
        // The first and third labels start with different typefaces, so the selected segment is
        // styled apart from the others.
        assertNotSame(first.getTypeface(), third.getTypeface());

        update(3, control, "selectedIndex", 2);
        // Selecting by prop also sends onSelectedIndexChangeEvent with index 2, and the two
        // unselected labels then share one typeface.
        assertEquals(2, bridge.events("onSelectedIndexChangeEvent").get(0).getInt("index"));
        assertSame(first.getTypeface(), ((TextView) control.getChildAt(1)).getTypeface());
        // A slight drag released over the selected segment puts the slider back on it.
        touch(control, MotionEvent.ACTION_DOWN, 250);
        touch(control, MotionEvent.ACTION_MOVE, 270);
        touch(control, MotionEvent.ACTION_UP, 270);
        // The release at 270 lies in the third segment (200 to 300 of 300 px), which is already
        // selected, so no second event is sent.
        assertEquals(1, bridge.events("onSelectedIndexChangeEvent").size());
        // Three segments of 100 px put the selected third at 200 to 300, so the slider must cover
        // x 210.
        assertTrue(sliderAt(control, 210));
        // A new size moves the slider with the selected segment.
        control.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        control.layout(0, 0, 600, 40);
        // At 600 px each segment is 200 px and the third spans 400 to 600, so the slider must
        // cover x 410.
        assertTrue(sliderAt(control, 410));
        control.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        control.layout(0, 0, 300, 40);

        // A release over the middle segment slides there and selects it.
        touch(control, MotionEvent.ACTION_DOWN, 250);
        touch(control, MotionEvent.ACTION_UP, 150);
        // The release at 150 falls in the middle segment (100 to 200), so index 1 is sent.
        assertEquals(1, bridge.events("onSelectedIndexChangeEvent").get(1).getInt("index"));
        // Idling a second lets the slide finish before the label typefaces are compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotSame(((TextView) control.getChildAt(0)).getTypeface(), ((TextView) control.getChildAt(1)).getTypeface());
        // A press that is released beyond either end picks the nearest segment.
        touch(control, MotionEvent.ACTION_DOWN, 250);
        // A release at 330, past the 300 px right end, picks the last segment, index 2; a release
        // at -150 picks the first, index 0; the checks read events 3 and 5 of the list.
        touch(control, MotionEvent.ACTION_UP, 330);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(control, MotionEvent.ACTION_DOWN, 50);
        touch(control, MotionEvent.ACTION_UP, -150);
        assertEquals(2, bridge.events("onSelectedIndexChangeEvent").get(3).getInt("index"));
        assertEquals(0, bridge.events("onSelectedIndexChangeEvent").get(5).getInt("index"));

        update(3, control, "appearance", "light");
        control.draw(new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888)));
        // After the light appearance and a draw, the existing label's text is black.
        assertEquals(Color.BLACK, first.getCurrentTextColor());
        // Values set after the appearance take its text color.
        update(3, control, "values", JavaOnlyArray.of("Men", "Women"));
        control.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        control.layout(0, 0, 300, 40);
        control.draw(new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888)));
        // The label rebuilt from the new values is black as well.
        assertEquals(Color.BLACK, ((TextView) control.getChildAt(0)).getCurrentTextColor());
    }

    /** Whether the slider is drawn at x, above the segments' text, over the dark background. */
    private static boolean sliderAt(SegmentedControl control, int x) {
        // Draws the whole control into a fresh bitmap and samples row 5; a red channel above 0x1C
        // counts as the lighter slider over the darker background.
        Bitmap drawn = Bitmap.createBitmap(control.getWidth(), 40, Bitmap.Config.ARGB_8888);
        control.draw(new Canvas(drawn));
        return Color.red(drawn.getPixel(x, 5)) > 0x1C;
    }

    @Test
    public void parallaxSnapsTheReleasedScrollViewAndSyncsTheOthersWithoutScrollEvents() {
        // Index 2 of the native modules is ParallaxModule; its calls queue UI blocks, which
        // runUiBlocks executes.
        ParallaxModule module = (ParallaxModule) new RbfaPackage().createNativeModules(bridge.context).get(2);
        EventDispatcher dispatcher = mock(EventDispatcher.class);
        // Scroll events go through this mocked dispatcher, so they can be captured below.
        when(bridge.uiManager.getEventDispatcher()).thenReturn(dispatcher);
        ReactViewGroup header = new ReactViewGroup(activity);
        ReactScrollView touched = scrollView(3);
        ReactScrollView other = scrollView(5);
        when(views.resolveView(1)).thenReturn(header);
        when(views.resolveView(3)).thenReturn(touched);
        when(views.resolveView(5)).thenReturn(other);

        module.setScrollHeight(100, "club");
        module.setParallaxView(1, "club");
        module.addSyncedScrollView(3, "club");
        module.addSyncedScrollView(5, "club");
        runUiBlocks(3);
        // An added scroll view is tagged with its group name and React tag joined by "|".
        assertEquals("club|3", touched.getTag());

        int height = (int) (100 * activity.getResources().getDisplayMetrics().density);
        // The scroll height is 100 dp, 200 px at a density of 2, so this view stops at 140 px; on
        // release it snaps to 200. The other view is set there at once, while the touched one
        // reaches it only after the animation.
        touched.scrollTo(0, height * 7 / 10);
        touch(touched, MotionEvent.ACTION_DOWN, 5);
        touch(touched, MotionEvent.ACTION_UP, 5);
        assertEquals(height, other.getScrollY());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(height, touched.getScrollY());
        // The parallax header is given z-index 1.
        assertEquals(1, ViewGroupManager.getViewZIndex(header).intValue());
        ArgumentCaptor<Event> events = ArgumentCaptor.forClass(Event.class);
        // atLeast(0) lets the capture pass even with no events; every captured event must come
        // from tag 3, so syncing view 5 sends none.
        verify(dispatcher, atLeast(0)).dispatchEvent(events.capture());
        for (Event event : events.getAllValues()) {
            assertEquals(3, event.getViewTag());
        }

        // A removed group is forgotten: a new one holds only what is added again.
        module.removeAllSyncedScrollViews("club");
        // The group was removed, so the new one holds only view 5; releasing it at a fifth of the
        // height (40 px at a density of 2) must leave view 3 at 0.
        module.addSyncedScrollView(5, "club");
        runUiBlocks(1);
        touched.scrollTo(0, 0);
        other.scrollTo(0, height / 5);
        touch(other, MotionEvent.ACTION_DOWN, 5);
        touch(other, MotionEvent.ACTION_UP, 5);
        assertEquals(0, touched.getScrollY());
    }

    private ReactScrollView scrollView(int tag) {
        // ReactScrollView needs a themed React context; its id doubles as the React tag stubbed on
        // resolveView.
        ReactScrollView scrollView = new ReactScrollView(bridge.themed(activity));
        scrollView.setId(tag);
        View content = new View(activity);
        scrollView.addView(content, new FrameLayout.LayoutParams(300, 3000));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(scrollView, new FrameLayout.LayoutParams(300, 300));
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, 300, 300);
        // React Native lays out the content itself.
        content.layout(0, 0, 300, 3000);
        return scrollView;
    }

    /** Runs the UI blocks the module queued, with the test standing in for the native view hierarchy. */
    private void runUiBlocks(int count) {
        ArgumentCaptor<UIBlock> blocks = ArgumentCaptor.forClass(UIBlock.class);
        // The captor gathers every block added so far; only the last count are run, in order, so
        // only what the latest calls queued executes.
        verify(bridge.uiManager, atLeast(count)).addUIBlock(blocks.capture());
        List<UIBlock> all = blocks.getAllValues();
        for (UIBlock block : all.subList(all.size() - count, all.size())) {
            block.execute(views);
        }
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Each event has y 5, the given x, and equal down and event times.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 5, 0));
    }
}
