/*
 * Wipes the local database on a background thread. Then, in onPostExecute on the main thread, it
 * may restart MainActivity. Callers start it with execute.
 */
package edu.gallavo.vtop.androidapp.localDB

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import edu.gallavo.vtop.androidapp.R
import edu.gallavo.vtop.androidapp.activity.MainActivity

// Clears the local data in the background; with toMain, hands over to MainActivity's logout.
class LogoutTask(private val context: Context, private val toMain: Boolean) : AsyncTask<Void?, Void?, Void?>() {
    override fun doInBackground(vararg params: Void?): Void? {
        // clearAllTables empties every table and may not run on the main thread.
        ModelRoomDatabase.Companion!!.getDatabase(context).clearAllTables()
        return null
    }

    override fun onPostExecute(result: Void?) {
        if (toMain) {
            val intent = Intent(context, MainActivity::class.java)
            // NEW_TASK lets a non-Activity context start it, and CLEAR_TASK drops the old back
            // stack.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra(context.getString(R.string.action_logout), context.getString(R.string.action_logout))
            context.startActivity(intent)
        }
    }
}
