/*
 * Stand-in for com.google.firebase.database.DatabaseError, a local replacement: the local database
 * never cancels a listener, so no error is ever made; the type exists for onCancelled's signature.
 */
package com.google.firebase.database;

public class DatabaseError {
}
