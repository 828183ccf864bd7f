// Stand-in for the Android support library's Fragment (obfuscated name android.support.v4.a.i): not the real
// library; it hands on to the platform android.app.Fragment. The platform lifecycle calls the obfuscated
// hooks, so a subclass may override either name.
package android.support.v4.a;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class i extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    /** onCreate */
    public void a(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    /** onActivityCreated */
    public void d(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        u();
    }

    /** onResume */
    public void u() {
    }

    /** getActivity */
    public final Activity k() {
        return getActivity();
    }

    /** requestPermissions */
    public final void a(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }
}
