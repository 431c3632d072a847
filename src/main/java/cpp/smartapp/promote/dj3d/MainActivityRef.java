/*
 * Holds a fixed reference to one MainActivity, set once by the constructor.
 */
package cpp.smartapp.promote.dj3d;

class MainActivityRef {

    final MainActivity activity;

    MainActivityRef(MainActivity activity) {
        this.activity = activity;
    }
}
