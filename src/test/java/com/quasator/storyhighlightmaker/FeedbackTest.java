/*
 * Robolectric tests drive the feedback chat against a local HTTP server, which starts on port
 * 18080 before each test and stops after it. Most tests open the chat through the home screen's
 * feedback button and pick an offered question. They then send messages or have FeedbackHandler
 * add staff replies, and reopen the chat to check what the server kept and what the list renders.
 * The fields home and chat carry state between open and reopen within one test. Every check reads
 * the rows the RecyclerView has laid out, so waits poll the main looper until those rows appear.
 */
package com.quasator.storyhighlightmaker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prilaren.feedback.FeedbackActivity;
import com.quasator.storyhighlightmaker.activity.EditActivity;
import com.quasator.storyhighlightmaker.activity.InsShowActivity;
import com.quasator.storyhighlightmaker.activity.MainActivity;
import com.quasator.storyhighlightmaker.dialog.CdnErrorDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.FeedbackHandler;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest {
    @Rule
    public final Isolation isolation = new Isolation();

    /**
     * Expected as the first bubble after choosing question 1, and again as the topmost bubble once
     * older history has been pulled in.
     */
    private static final String RESTORE = "How do I restore my purchase?";
    /**
     * Built lazily by open and kept for the whole test, so each reopen clicks the same home and
     * reads the intent from its started-activity queue.
     */
    private MainActivity home;
    /**
     * Controller of the most recently opened chat; reopen destroys it before opening a new one,
     * and one test drives its lifecycle directly.
     */
    private ActivityController<FeedbackActivity> chat;

    @Before
    public void setUp() throws Exception {
        LocalServer.start(18080);
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    // ---- one test per job ----

    @Test
    public void chooseAQuestionSendAMessageAndSeeItAfterReopening() {
        FeedbackActivity feedback = open();
        chooseQuestion(feedback, 1);
        // Choosing a question gives two bubbles: the question text and the automatic answer to it.
        waitFor(() -> texts(feedback).size() == 2);
        assertEquals(RESTORE, texts(feedback).get(0));
        assertTrue(texts(feedback).get(1).startsWith("Purchases are restored"));
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.input_bar).getVisibility());
        send(feedback, "My pack is still locked");

        // The new activity has no in-memory messages, so a third bubble can only come from the
        // history the server returns.
        FeedbackActivity again = reopen();
        waitFor(() -> texts(again).size() == 3);
        assertEquals("My pack is still locked", texts(again).get(2));
        assertEquals(View.VISIBLE, again.findViewById(R.id.input_bar).getVisibility());
        // While a question is open, the options row is not offered.
        assertNull(row(again, R.id.rv_options));
    }

    @Test
    public void yesOnTheResolvedRowClosesTheQuestionAndOffersTheQuestionsAgain() {
        chooseQuestion(open(), 1);
        // False keeps the exchange open, so a resolved prompt is expected; the test at the true
        // case below expects none.
        FeedbackHandler.staffReply("Your purchase is restored now.", false);
        FeedbackActivity again = reopen();
        // the prompt shows below the reply and the open question keeps the input
        waitFor(() -> row(again, R.id.tv_yes) != null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.input_bar).getVisibility());
        assertEquals("Your purchase is restored now.", last(texts(again)));

        // row returns the whole row, so the yes view inside it is looked up again before clicking.
        row(again, R.id.tv_yes).findViewById(R.id.tv_yes).performClick();
        waitFor(() -> row(again, R.id.rv_options) != null);
        // Yes appends the resolved text, removes the prompt, hides the input and offers the
        // questions again.
        assertEquals(again.getString(R.string.feedback_resolved), last(texts(again)));
        assertNull(row(again, R.id.tv_yes));
        assertEquals(View.GONE, again.findViewById(R.id.input_bar).getVisibility());
    }

    @Test
    public void withTheServerStoppedTheNetworkErrorShows() {
        // With the server down before open, the history request fails and the toast must match
        // network_error exactly.
        LocalServer.stop();
        FeedbackActivity feedback = open();
        waitFor(() -> feedback.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(row(feedback, R.id.rv_options));
    }

    @Test
    public void aFailedDownloadOffersFeedback() {
        // The server is down, so the editor's resource download fails and a CdnErrorDialog
        // appears.
        LocalServer.stop();
        Intent intent = new Intent(MyApplication.appContext, EditActivity.class);
        // The same extra keys the home screen sends when it opens a template in the editor.
        intent.putExtra("type", 0);
        intent.putExtra("groupType", 0);
        intent.putExtra("selectPos", 0);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CdnErrorDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_feedback).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The feedback button both dismisses the dialog and has the editor start FeedbackActivity.
        assertEquals(FeedbackActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theInstagramPreviewOpensInstagram() {
        InsShowActivity ins = Robolectric.buildActivity(InsShowActivity.class).setup().get();
        ins.findViewById(R.id.tv_name).performClick();
        Intent open = shadowOf(ins).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Only the host is checked, so any path on that host passes.
        assertEquals("www.instagram.com", open.getData().getHost());
    }

    @Test
    public void anUnreadReplyShowsOnTheHomeUntilTheChatIsRead() {
        chooseQuestion(open(), 1);
        FeedbackHandler.staffReply("Your purchase is restored now.", false);
        // A separate home instance whose badge counts the unread staff reply, here one.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView badge = main.get().findViewById(R.id.tv_feedback_unread);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        FeedbackActivity again = reopen();
        waitFor(() -> texts(again).size() == 3);
        // Pausing and resuming makes this home look at the unread count again after the chat has
        // been read.
        main.pause().resume();
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    // ---- rules and error paths ----

    @Test
    public void anAnsweredPromptDoesNotComeBack() {
        chooseQuestion(open(), 1);
        FeedbackHandler.staffReply("Please try again now.", false);
        FeedbackActivity second = reopen();
        waitFor(() -> row(second, R.id.tv_no) != null);
        row(second, R.id.tv_no).findViewById(R.id.tv_no).performClick();
        // No appends the feedback_unresolve text as the last bubble.
        waitFor(() -> second.getString(R.string.feedback_unresolve).equals(last(texts(second))));
        // "no" keeps the question open: the input stays, no questions are offered
        assertEquals(View.VISIBLE, second.findViewById(R.id.input_bar).getVisibility());
        assertNull(row(second, R.id.rv_options));

        FeedbackActivity third = reopen();
        // Four bubbles: question, automatic answer, staff reply and the unresolve text; the
        // answered prompt is not shown again.
        waitFor(() -> texts(third).size() == 4);
        assertNull(row(third, R.id.tv_yes));
    }

    @Test
    public void aReplyThatEndsTheExchangeGetsNoPrompt() {
        chooseQuestion(open(), 1);
        // True marks the reply as ending the exchange, so three bubbles show and no yes row.
        FeedbackHandler.staffReply("Thanks, goodbye.", true);
        FeedbackActivity again = reopen();
        waitFor(() -> texts(again).size() == 3);
        assertNull(row(again, R.id.tv_yes));
    }

    @Test
    public void aMessageThatCannotBeSentIsNotShown() {
        FeedbackActivity feedback = open();
        chooseQuestion(feedback, 1);
        waitFor(() -> texts(feedback).size() == 2);
        // Stopped only after the question, so just the send request fails.
        LocalServer.stop();
        send(feedback, "Are you there?");
        waitFor(() -> feedback.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        // send gives up after its idle rounds with nothing added, and the unsent text must not
        // appear as a bubble.
        assertEquals(2, texts(feedback).size());
    }

    @Test
    public void aChatBroughtBackFromTheBackgroundStillSends() {
        FeedbackActivity feedback = open();
        chooseQuestion(feedback, 1);
        // A full background cycle on the same controller; the send below uses the same activity
        // instance afterwards.
        chat.pause().stop().restart().resume();
        send(feedback, "Still locked");
        assertTrue(texts(feedback).contains("Still locked"));
    }

    @Test
    public void pullingForOlderMessagesShowsThemAtTheTop() {
        chooseQuestion(open(), 1);
        // The test expects that, with this many replies, reopening does not load as far back as
        // the question, so only the pull brings RESTORE in.
        for (int i = 1; i <= 24; i++) {
            FeedbackHandler.staffReply("Reply " + i, true);
        }
        FeedbackActivity again = reopen();
        waitFor(() -> "Reply 24".equals(last(texts(again))));
        RecyclerView list = again.findViewById(R.id.recycler_view);
        // Scrolling to the top makes position 0 the topmost loaded bubble that texts reads after
        // the pull.
        list.scrollToPosition(0);
        idle();
        pull(again.findViewById(R.id.swipe_layout));
        waitFor(() -> RESTORE.equals(texts(again).get(0)));
    }

    // ---- helpers ----

    /** The chat, opened from the home's feedback button; lets its history and questions arrive. */
    private FeedbackActivity open() {
        // Only the first call builds home; later calls reuse it, so each click queues another
        // intent on the same activity.
        if (home == null) {
            home = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
        }
        home.findViewById(R.id.btn_feedback).performClick();
        // The chat is built from the intent that the home button started, so the extras home puts
        // there reach the chat.
        chat = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // Four rounds, each a 50 ms sleep plus 300 ms of looper time, let the history and
        // questions requests finish; callers still wait for their own rows.
        for (int i = 0; i < 4; i++) {
            idle();
        }
        return chat.get();
    }

    private FeedbackActivity reopen() {
        // Full teardown, so the next open makes a fresh activity that has to reload everything
        // from the server.
        chat.pause().stop().destroy();
        return open();
    }

    /** The list pulled down from its top: the layout hands the pull to the chat's listener. */
    private static void pull(SwipeRefreshLayout layout) {
        try {
            // Reads SwipeRefreshLayout's private mListener and calls onRefresh directly, without a
            // drag gesture; if the field is not found the test fails with AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the offered questions and picks one. */
    private static void chooseQuestion(FeedbackActivity feedback, int index) {
        // Waits until the options row exists and holds four options, so the index is laid out
        // before the click.
        waitFor(() -> row(feedback, R.id.rv_options) != null
                && ((RecyclerView) row(feedback, R.id.rv_options).findViewById(R.id.rv_options)).getChildCount() == 4);
        RecyclerView options = row(feedback, R.id.rv_options).findViewById(R.id.rv_options);
        options.getChildAt(index).performClick();
        // The question counts as chosen once the input bar shows and the two bubbles are there.
        waitFor(() -> feedback.findViewById(R.id.input_bar).getVisibility() == View.VISIBLE && texts(feedback).size() == 2);
    }

    private static void send(FeedbackActivity feedback, String text) {
        // Bubble count before sending; the loop below stops as soon as it changes.
        int before = texts(feedback).size();
        ((EditText) feedback.findViewById(R.id.text_input_view)).setText(text);
        feedback.findViewById(R.id.btn_send_msg).performClick();
        // At most 20 idle rounds and no assertion, so a failed send just leaves the count as it
        // was for the caller to check.
        for (int i = 0; i < 20 && texts(feedback).size() == before; i++) {
            idle();
        }
    }

    /** The chat row holding a view of this id, null if none shows. */
    private static View row(FeedbackActivity feedback, int id) {
        RecyclerView list = feedback.findViewById(R.id.recycler_view);
        // Only attached children are searched, so a row scrolled off screen returns null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts of the message bubbles shown, top to bottom. */
    private static List<String> texts(FeedbackActivity feedback) {
        RecyclerView list = feedback.findViewById(R.id.recycler_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without chat_item_content_text, such as the options row or the prompt, are
            // skipped, so only message bubbles are counted.
            TextView text = list.getChildAt(i).findViewById(R.id.chat_item_content_text);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static String last(List<String> texts) {
        // Returns null on an empty list, so the equals checks in waits simply stay false instead
        // of throwing.
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    private static void idle() {
        try {
            // A real sleep lets network threads make progress; the looper then runs 300 ms of
            // posted callbacks. An interrupt is ignored.
            Thread.sleep(50);
        } catch (InterruptedException ignored) {
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void waitFor(BooleanSupplier done) {
        // At most 100 rounds, about five seconds of real sleep; the final assertion fails the test
        // if the condition never holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
