/*
 * Callback interface whose single method receives the Notes object to delete.
 */
package com.sydefen.babyinpalm.common.listener;

import com.sydefen.babyinpalm.common.entity.Notes;

public interface DeleteNotesListener {
    void deleteNotes(Notes note);
}
