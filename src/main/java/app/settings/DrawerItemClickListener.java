package app.settings;

/** A tap on a row of the navigation drawer. */
public interface DrawerItemClickListener {
    void onDrawerItemClick(int position);
}
