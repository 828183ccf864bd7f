package com.rensara.sdk.center;

import android.content.Context;

import com.rensara.sdk.core.EGSDKImpl;
import com.rensara.util.DataStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PayHistory {

    private static PayHistory instance = null;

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

    private void loadFromPrefs() {
        Context context = getContext();
        int count = DataStore.getInt(context, DataStore.COUNT_KEY, 0);

        entries = new ArrayList<>();
        for( int i=0 ; i<count ; i++ ) {
            String key = DataStore.getString(context, DataStore.KEY_PREFIX + i);
            String data1 = DataStore.getString(context, DataStore.DATA1_PREFIX + i);
            String data2 = DataStore.getString(context, DataStore.DATA2_PREFIX + i);
            String data3 = DataStore.getString(context, DataStore.DATA3_PREFIX + i);

            if (key == null || key.length() < 1) {
                continue;
            }

            PayHistoryEntry entry = new PayHistoryEntry(key, data1, data2, data3);
            entries.add(entry);
        }

    }

    public void moveToTop(int pos) {
        if( pos <= 0 || pos >= entries.size() ) {
            return;
        }

        PayHistoryEntry e = entries.get(pos);
        entries.remove(pos);
        entries.add( 0, e );

        persist();
    }

    public void add(PayHistoryEntry newEntry) {
        if( entries.size() > 0 ) {
            if( entries.get(0).key != null && newEntry.key != null && entries.get(0).key.contentEquals(newEntry.key) ) {
                entries.remove(0);
            }
        }

        Iterator<PayHistoryEntry> i = entries.iterator();
        while ( i.hasNext() ) {
            PayHistoryEntry entry = i.next();
            if( entry != null && entry.key != null && newEntry.key != null && entry.key.contentEquals(newEntry.key) ) {
                i.remove();
            }
        }

        entries.add( 0, newEntry );

        persist();
    }

    public void persist() {
        Context context = getContext();

        if (entries == null) {
            DataStore.clear(context);
            return;
        }

        int saved_entries= 0;
        for( int i=0 ; i<entries.size() ; i++ ) {
            if( !(entries.get(i).key!= null && entries.get(i).key.length() >= 1) ) {
                continue;
            }

            DataStore.putString(context, DataStore.KEY_PREFIX + saved_entries, entries.get(i).key);
            DataStore.putString(context, DataStore.DATA1_PREFIX + saved_entries, entries.get(i).data1);
            DataStore.putString(context, DataStore.DATA2_PREFIX + saved_entries, entries.get(i).data2);
            DataStore.putString(context, DataStore.DATA3_PREFIX + saved_entries, entries.get(i).data3);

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

    public void clearFirstCredentials() {
        PayHistoryEntry entry = getFirst();
        if (entry == null) {
            return;
        }
        entry.data2= "";
        entry.data1= "";

        persist();
    }

    public static class PayHistoryEntry {
        public PayHistoryEntry() {
        }

        public PayHistoryEntry(String _key, String _data1, String _data2, String _data3) {
            key = _key;
            data1 = _data1;
            data2 = _data2;
            data3 = _data3;
        }

        public String key;
        public String data1;
        public String data2;
        public String data3;
    }
}
