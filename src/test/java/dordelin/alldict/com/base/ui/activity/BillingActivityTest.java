package dordelin.alldict.com.base.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Play;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import dordelin.alldict.com.R;
import util.Preferences;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    private static final String PRODUCT = "dordelin.alldict.essv.buy";
    private static final int PURCHASED = Purchase.PurchaseState.PURCHASED;
    private BillingActivity activity;

    @Before
    public void reset() {
        // held is static, so purchases seeded by one test would otherwise show up in the next.
        Play.clear();
        // Drops the cached singleton so Preferences is rebuilt on this test's application; a stale
        // instance would keep writing through an earlier test's context.
        ReflectionHelpers.setStaticField(Preferences.class, "instance", null);
    }

    private void open() {
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BillingClient client() {
        // Reads the activity's private billingClient field by name, so renaming that field breaks
        // every test that calls this.
        return ReflectionHelpers.getField(activity, "billingClient");
    }

    private boolean purchased() {
        // Uses the same file and key that Preferences writes; mode 0 equals Context.MODE_PRIVATE.
        return activity.getSharedPreferences("preferences", 0).getBoolean("purchased", false);
    }

    private String dialogMessage() {
        // Throws NullPointerException if no dialog has been shown yet.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void opensScreen() {
        open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getLogo());
        assertNotNull(toolbar.getNavigationIcon());
        // Colours compare as ARGB ints, so the 0xFF alpha byte must be part of the expected value.
        assertEquals(0xFF263238, activity.getWindow().getNavigationBarColor());
        assertEquals(0xFF37474F, activity.getWindow().getStatusBarColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressbar).getVisibility());
        assertTrue(client().b());
    }

    @Test
    public void homeClosesScreen() {
        open();
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restoresHeldPurchase() {
        // Held under inapp and already acknowledged, so the purchase query made at start returns
        // it.
        Play.purchase(PRODUCT, PURCHASED, true, true);
        open();
        assertTrue(purchased());
        assertEquals(activity.getString(R.string.you_subscription_restored_to_ullcat), dialogMessage());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void buysProduct() {
        open();
        assertEquals(PRODUCT, Play.launchedProduct(client()));
        assertFalse(purchased());
        assertNull(ShadowDialog.getLatestDialog());

        Purchase purchase = Play.purchase(PRODUCT, PURCHASED, false, true);
        activity.handlePurchase(purchase);
        idle();
        assertTrue(purchase.f());
        assertTrue(purchased());
        assertEquals(activity.getString(R.string.you_subnsribed_to_ullcat), dialogMessage());
    }

    @Test
    public void dialogOkReturnsToMain() {
        Play.purchase(PRODUCT, PURCHASED, true, true);
        open();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // getNextStartedActivity removes the intent it returns, so a second call here would give
        // null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flags must match exactly: both set and no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void purchaseBranches() {
        Play.purchase("other", PURCHASED, true, true);
        open();
        // Another product's purchase held: nothing restored, the product sold.
        assertFalse(purchased());
        assertEquals(PRODUCT, Play.launchedProduct(client()));
        // Acknowledged already: no acknowledgement, which fails when not held.
        activity.handlePurchase(Play.purchase(PRODUCT, PURCHASED, true, false));
        idle();
        assertTrue(purchased());

        // Clears the flag so that any one of the following calls setting it again would fail the
        // final check.
        Preferences.getInstance(activity).setPurchased(false);
        // Another product, not PURCHASED, failed acknowledgement: nothing set.
        activity.handlePurchase(Play.purchase("other", PURCHASED, false, true));
        activity.handlePurchase(Play.purchase(PRODUCT, 2, false, true));
        activity.handlePurchase(Play.purchase(PRODUCT, PURCHASED, false, false));
        idle();
        assertFalse(purchased());
    }
}
