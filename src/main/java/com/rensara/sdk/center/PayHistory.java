/*
 * Keeps an ordered list of saved account entries, each with a username, two hash fields and a
 * type, most recent first. The list is mirrored into DataStore under indexed keys plus a count.
 * The singleton loads from storage on first access, using the activity EGSDKImpl holds at that
 * moment as context. Every change (moveToTop, add, clearFirstCredentials) rewrites storage through
 * persist, and getFirst reads the top entry.
 */
package com.rensara.sdk.center;

import android.content.Context;

import com.rensara.sdk.core.EGSDKImpl;
import com.rensara.util.DataStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PayHistory {

    private static PayHistory instance = null;

    /**
     * Index 0 is the most recent entry; add and moveToTop both insert at the front.
     */
    public List<PayHistoryEntry> entries;

    public static PayHistory getInstance() {
        if (instance == null) {
            instance = new PayHistory();
            instance.loadFromPrefs();
        }
        return instance;
    }

    public static Context getContext() {
        return EGSDKImpl.getInstance().getActivity();
    }

    /**
     * Reads slots 0 to count-1; slots with a null or empty username are skipped, so the list can
     * be shorter than the stored count.
     */
    private void loadFromPrefs() {
        Context context = getContext();
        int count = DataStore.getInt(context, DataStore.COUNT_KEY, 0);

        entries = new ArrayList<>();
        for( int i=0 ; i<count ; i++ ) {
            String username = DataStore.getString(context, DataStore.KEY_PREFIX + i);
            String credentialHash = DataStore.getString(context, DataStore.DATA1_PREFIX + i);
            String passwordHash = DataStore.getString(context, DataStore.DATA2_PREFIX + i);
            String type = DataStore.getString(context, DataStore.DATA3_PREFIX + i);

            if (username == null || username.length() < 1) {
                continue;
            }

            PayHistoryEntry entry = new PayHistoryEntry(username, credentialHash, passwordHash, type);
            entries.add(entry);
        }

    }

    /**
     * pos 0 or an out-of-range pos is ignored without persisting. Example: [a,b,c] with
     * moveToTop(2) becomes [c,a,b].
     */
    public void moveToTop(int pos) {
        if( pos <= 0 || pos >= entries.size() ) {
            return;
        }

        PayHistoryEntry entry = entries.get(pos);
        entries.remove(pos);
        entries.add( 0, entry );

        persist();
    }

    /**
     * Removes every entry with the same username (contentEquals, case-sensitive), puts newEntry at
     * index 0 and persists, so each username appears once. Example: [x,a,y] plus a gives [a,x,y].
     * A new entry with a null username removes nothing.
     */
    public void add(PayHistoryEntry newEntry) {
        if( entries.size() > 0 ) {
            if( entries.get(0).username != null && newEntry.username != null && entries.get(0).username.contentEquals(newEntry.username) ) {
                entries.remove(0);
            }
        }

        Iterator<PayHistoryEntry> i = entries.iterator();
        while ( i.hasNext() ) {
            PayHistoryEntry entry = i.next();
            if( entry != null && entry.username != null && newEntry.username != null && entry.username.contentEquals(newEntry.username) ) {
                i.remove();
            }
        }

        entries.add( 0, newEntry );

        persist();
    }

    /**
     * Writes entries with non-empty usernames to consecutive slots from 0, then stores how many
     * were written, which closes any gaps. Slots past the new count stay stored but lie outside
     * the count that loadFromPrefs reads. A null list calls DataStore.clear instead.
     */
    public void persist() {
        Context context = getContext();

        if (entries == null) {
            DataStore.clear(context);
            return;
        }

        int saved_entries= 0;
        for( int i=0 ; i<entries.size() ; i++ ) {
            if( !(entries.get(i).username!= null && entries.get(i).username.length() >= 1) ) {
                continue;
            }

            DataStore.putString(context, DataStore.KEY_PREFIX + saved_entries, entries.get(i).username);
            DataStore.putString(context, DataStore.DATA1_PREFIX + saved_entries, entries.get(i).credentialHash);
            DataStore.putString(context, DataStore.DATA2_PREFIX + saved_entries, entries.get(i).passwordHash);
            DataStore.putString(context, DataStore.DATA3_PREFIX + saved_entries, entries.get(i).type);

            saved_entries++;
        }
        DataStore.putInt(context, DataStore.COUNT_KEY, saved_entries);
    }

    public PayHistoryEntry getFirst() {
        if( entries.size() <= 0 ) {
            return null;
        }

        return entries.get(0);
    }

    /**
     * Blanks both hash fields of the top entry to empty strings and persists; an empty list is
     * left unchanged.
     */
    public void clearFirstCredentials() {
        PayHistoryEntry entry = getFirst();
        if (entry == null) {
            return;
        }
        entry.passwordHash= "";
        entry.credentialHash= "";

        persist();
    }

    /**
     * Plain holder with public fields that may be null; persist skips entries whose username is
     * null or empty.
     */
    public static class PayHistoryEntry {
        public PayHistoryEntry() {
        }

        public PayHistoryEntry(String username, String credentialHash, String passwordHash, String type) {
            this.username = username;
            this.credentialHash = credentialHash;
            this.passwordHash = passwordHash;
            this.type = type;
        }

        public String username;
        public String credentialHash;
        public String passwordHash;
        public String type;
    }
}
