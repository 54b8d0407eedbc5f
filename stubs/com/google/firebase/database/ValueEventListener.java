// Stand-in for the Firebase Realtime Database SDK (com.google.firebase.database), which is not served:
// receives the data at a location or query, first when added and then on each change.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {
    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
