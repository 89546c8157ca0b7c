/*
 * Four operations on class_info rows by page, which ModelDao_Impl runs through Room.
 */
package edu.gallavo.vtop.androidapp.localDB;

public interface ModelDao {
    LocalUser getByUserKey(String key);

    void insert(LocalUser user);

    void deleteByUserKey(String key);

    void updateByUserKey(String key, String payload, String date);
}
