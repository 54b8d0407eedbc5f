/*
 * Realm helpers for generating primary keys and checking query results, along with schema modules
 * and migrations. UserModule holds only User, and EventModule groups the six event-related model
 * classes so that each can back its own Realm configuration. The user migration changes the schema
 * only when upgrading from version 1.
 */
package com.mellavo.eesy.realm;

import com.mellavo.eesy.data.model.DowloadingItem;
import com.mellavo.eesy.data.model.Leaflet;
import com.mellavo.eesy.data.model.MyAgenda;
import com.mellavo.eesy.data.model.Notification;
import com.mellavo.eesy.data.model.RatingAgenda;
import com.mellavo.eesy.data.model.RatingExpert;
import com.mellavo.eesy.data.model.User;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmResults;
import io.realm.RealmSchema;
import io.realm.annotations.RealmModule;

public class RealmUtil
{
    private RealmUtil()
    {
        // DO NOTHING
        // A utilty class should not have public constructors
    }

    /**
     * Returns one more than the largest value in the class's "id" field, or 1 when there are no
     * rows, because max returns null in that case; for example, ids 3 and 7 give 8. The class must
     * have a numeric "id" field.
     */
    public static int getNextKey(Realm realm, Class objectClass)
    {
        Number maxId = realm.where(objectClass).max("id");
        return maxId == null ? 1 : maxId.intValue() + 1;
    }

    public static boolean isRealmResultEmpty(RealmResults<?> realmResults)
    {
        // Treats null results, invalidated results (such as after their Realm is closed) and empty
        // results alike as empty.
        return realmResults == null || !realmResults.isValid() || realmResults.isEmpty();
    }

    @RealmModule(classes = {User.class})
    public static class UserModule {}

    @RealmModule(classes = {Notification.class, MyAgenda.class, Leaflet.class, DowloadingItem.class, RatingAgenda.class, RatingExpert.class} )
    public static class EventModule {}

    public static class UserRealmMigration implements RealmMigration
    {

        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion)
        {
            RealmSchema schema = realm.getSchema();
            // Upgrading from version 1 adds the User string field "fullName"; any other starting
            // version leaves the schema unchanged.
            if (oldVersion == 1)
            {
                RealmObjectSchema userSchema = schema.get("User");
                userSchema.addField("fullName", String.class, (FieldAttribute) null);
            }
        }
    }

    public static class ContentRealmMigration implements RealmMigration
    {

        /**
         * Makes no schema changes for any version.
         */
        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion)
        {

        }

    }
}
