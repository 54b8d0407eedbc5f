/*
 * Models a company record read from list nodes of the Firebase Realtime Database, such as the
 * exhibitor and partner paths given by the constants. Callers attach a ValueEventListener through
 * query or queryByKey, turn each child DataSnapshot into a Company with parse, and can order the
 * resulting list by billing with Sorter. The public fields are set only by parse.
 */
package com.mellavo.eesy.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;
import java.util.Comparator;

@IgnoreExtraProperties
public class Company implements Serializable {

    /**
     * List paths under the database root, passed as listNode to query and queryByKey.
     */
    public static final String EXHIBITOR_KEY_NODE = "info/exhibitor";
    public static final String PARTNER_KEY_NODE = "info/partner";

    public String id;
    public long billing;
    public long category;
    public String categoryLabel;
    public String description;
    public String feedbackUrl;
    public String logoUrl;
    public String name;
    public String webUrl;

    public Company() {}

    /**
     * The id comes from the snapshot key rather than a stored field; every other field is read by
     * name through EESYJsonParser.
     */
    public static Company parse(DataSnapshot itemSnapshot) {
        Company company = new Company();
        company.id = itemSnapshot.getKey();
        company.billing = EESYJsonParser.toLong(itemSnapshot, "billing");
        company.category = EESYJsonParser.toLong(itemSnapshot, "category");
        company.categoryLabel = EESYJsonParser.toString(itemSnapshot, "categoryLabel");
        company.description = EESYJsonParser.toString(itemSnapshot, "description");
        company.feedbackUrl = EESYJsonParser.toString(itemSnapshot, "feedbackUrl");
        company.logoUrl = EESYJsonParser.toString(itemSnapshot, "logoUrl");
        company.name = EESYJsonParser.toString(itemSnapshot, "name");
        company.webUrl = EESYJsonParser.toString(itemSnapshot, "webUrl");
        return company;
    }

    /**
     * The listener stays attached, so it fires with the whole list now and again after every
     * change, with children ordered by their category value. The returned reference is the plain
     * list node, not the ordered query.
     */
    public static DatabaseReference query(DatabaseReference root, String listNode, ValueEventListener listener) {
        DatabaseReference node = root.child(listNode);
        Query query = node.orderByChild("category");
        query.addValueEventListener(listener);
        return node;
    }

    /**
     * Reads one child of the list once, then the listener is removed.
     */
    public static DatabaseReference queryByKey(DatabaseReference root, String listNode, String key, ValueEventListener listener) {
        DatabaseReference node = root.child(listNode).child(key);
        node.addListenerForSingleValueEvent(listener);
        return node;
    }

    /**
     * Orders companies by billing ascending. For example, billing 2 against 5 gives -1, so the
     * first sorts earlier. A null on either side makes the pair compare as equal.
     */
    public static class Sorter implements Comparator<Company> {
        @Override
        public int compare(Company companyOne, Company companyTwo) {
            int result = 0;
            if (companyOne == null || companyTwo == null) {
                result = 0;
            } else {
                if (companyOne.billing < companyTwo.billing) {
                    result = -1;
                } else if (companyOne.billing == companyTwo.billing) {
                    result = 0;
                } else {
                    result = 1;
                }
            }
            return result;
        }
    }
}
