/*
 * Single access point for alert rows; every query and write is delegated to the database helper.
 */
package tv.wizzard.podcastapp.Managers;

import java.util.Date;

import tv.wizzard.podcastapp.DB.Alert;
import tv.wizzard.podcastapp.DB.AlertDatabase;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;

public class AlertsManager {
    private static AlertsManager sAlertsManager;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static AlertsManager get() {
        if (sAlertsManager == null) {
            sAlertsManager = new AlertsManager();
        }

        return sAlertsManager;
    }

    /**
     * Reads only the first matching row and returns null when the query finds none; the cursor is
     * closed before returning.
     */
    public Alert getAlert(long libsynId) {
        Alert alert = null;

        AlertDatabase.AlertsCursor cursor = PodcastAppDatabaseHelper.get().queryAlert(libsynId);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            alert = cursor.getAlerts();
        }
        cursor.close();

        return alert;
    }

    public long updateAlert(Alert alert) {
        return PodcastAppDatabaseHelper.get().updateAlert(alert);
    }

    /**
     * The returned cursor stays open; the caller is responsible for closing it.
     */
    public AlertDatabase.AlertsCursor queryAlerts(long showId) {
        return PodcastAppDatabaseHelper.get().queryAlerts(showId);
    }

    public AlertDatabase.AlertsCursor queryUnupdatedAlerts(Date updatedBeforeDate) {
        return PodcastAppDatabaseHelper.get().queryUnupdatedAlerts(updatedBeforeDate);
    }

    public boolean removeAlert(long libsynId) {
        return PodcastAppDatabaseHelper.get().removeAlert(libsynId);
    }
}
