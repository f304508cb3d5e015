/*
 * Blocks a plain rule and a pattern through AppHelper, checks that each is stored as the very
 * object passed, then unblocks them one at a time. The size checks assume both maps start empty.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static strings.StringDecoder.decode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dao.ContactRecord;
import settings.AppSettings;

/**
 * The rule maps CallService routes by stay in step as rules are stored and deleted: a plain rule
 * under its normalized number in getBlockedNumbers, a pattern (text that RecordStore.validateItem
 * keeps raw) under its text in getRegexes.
 */
@RunWith(RobolectricTestRunner.class)
public class CallRulesTest {

    /**
     * Sets only email, which holds the rule's text, and normalizedEmail, which holds the key a
     * plain rule is filed under.
     */
    private static ContactRecord rule(String email, String normalizedEmail) {
        ContactRecord rule = new ContactRecord();
        rule.email = email;
        rule.normalizedEmail = normalizedEmail;
        return rule;
    }

    @Test
    public void plainRulesAndPatternsGoToTheirOwnMapAndLeaveIt() {
        ContactRecord plain = rule("555-0100", "5550100");
        // The same text goes into both fields, so the lookup by text below finds the pattern
        // whichever field its map is keyed on.
        String text = "555.*" + decode(-4145962354075055344L);
        ContactRecord pattern = rule(text, text);
        AppHelper.onNumberBlocked(plain);
        AppHelper.onNumberBlocked(pattern);
        // assertSame checks identity, so the map must hold the record that was passed in, not an
        // equal one.
        assertSame(plain, AppSettings.getBlockedNumbers().get("5550100"));
        assertSame(pattern, AppSettings.getRegexes().get(text));
        // One entry in each map shows that neither rule was also filed in the other map.
        assertEquals(1, AppSettings.getBlockedNumbers().size());
        assertEquals(1, AppSettings.getRegexes().size());

        // The pattern is removed first so that the next check can show that unblocking a pattern
        // leaves the plain rule in place.
        AppHelper.onNumberUnblocked(pattern);
        assertTrue(AppSettings.getRegexes().isEmpty());
        assertFalse(AppSettings.getBlockedNumbers().isEmpty());
        AppHelper.onNumberUnblocked(plain);
        assertTrue(AppSettings.getBlockedNumbers().isEmpty());
    }
}
