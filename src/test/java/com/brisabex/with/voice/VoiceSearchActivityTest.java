/*
 * Seeds two local contacts and opens VoiceSearchActivity with voice_search_type 1. A speech result
 * is then delivered through the recognizer's Robolectric shadow, and the test checks that only the
 * spoken name's contact is found. No microphone or recognition service is involved, because the
 * result bundle goes straight to the recognizer's listener.
 */
package com.brisabex.with.voice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import app.db.WithDatabase;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.data.ContactItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The contacts tab's voice search finds a spoken name in the local contacts. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchActivityTest extends ServerTestSupport {

    @Test
    public void aSpokenNameFindsTheContact() {
        signIn("u1001");
        ArrayList<ContactItem> stored = new ArrayList<>(); // as the contact sync left them
        for (String[] p : new String[][] {{"u1002", "이서연"}, {"u1003", "박지훈"}}) {
            ContactItem c = new ContactItem();
            c.userId = p[0];
            c.name = p[1];
            stored.add(c);
        }
        // Saved before the screen opens, so the search finds them in the database.
        WithDatabase.getInstance(NhWithApp.instance).saveContacts(stored);
        VoiceSearchActivity voice = Robolectric.buildActivity(VoiceSearchActivity.class,
                new Intent(NhWithApp.instance, VoiceSearchActivity.class).putExtra("voice_search_type", 1)).setup().get();
        waitFor("listening (10 ms after the screen opens)", () -> true);
        // the system recognizer hands over what it heard
        Bundle heard = new Bundle();
        ArrayList<String> matches = new ArrayList<>();
        matches.add("이서연");
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, matches);
        // The activity's recognizer field is cast to SpeechRecognizer to get its shadow.
        // triggerOnResults then calls the registered listener with the bundle.
        shadowOf((SpeechRecognizer) voice.voiceRecognizer.recognizer).triggerOnResults(heard);
        waitFor("the contacts found", () -> voice.contacts != null && !voice.contacts.isEmpty());
        // Exactly one match is expected: the spoken name belongs to u1002, and the other stored
        // contact is left out.
        assertEquals(1, voice.contacts.size());
        assertEquals("u1002", ((ContactItem) voice.contacts.get(0)).userId);
    }
}
