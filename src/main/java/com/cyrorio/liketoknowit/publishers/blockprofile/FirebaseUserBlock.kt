/*
 * Keeps the signed-in user's profile blocks in step with the Firebase Realtime Database node
 * user-block-data. initialize stores a completion callback in globalRunWhenDone and starts read,
 * which starts doRead. doRead attaches a lasting listener, and each of its updates goes through
 * readDb into ProfileBlocker. doWrite sends blocks the other way through writeDb, under
 * users/<encrypted id>. globalRunWhenDone is invoked after success, error, cancellation or going
 * offline, and again on every later data change, since the listener stays attached.
 */
package com.cyrorio.liketoknowit.publishers.blockprofile

import android.content.Context
import android.os.SystemClock

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.startup.FirebaseStartup
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

import java.io.FileNotFoundException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

import timber.log.Timber

object FirebaseUserBlock {

    private const val USER_BLOCK_DATA = "user-block-data"
    private const val TABLE = "users"
    private const val BLOCKS = "blocks"
    private const val LAST_UPDATED = "last_updated"
    /**
     * Shared by every launch here; the SupervisorJob keeps one failed coroutine from cancelling
     * the others, and Dispatchers.IO runs the work off the main thread.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Null until initialize sets it, so the ?.invoke() calls in read and doRead do nothing when
     * those run on their own.
     */
    var globalRunWhenDone: (() -> Unit)? = null

    /**
     * Wraps runWhenDone with logging in globalRunWhenDone before reading, so every outcome of the
     * read can report completion; the returned Job finishes once read has launched its own
     * coroutine, not when data arrives.
     */
    fun initialize(context: Context, runWhenDone: () -> Unit): Job {
        return scope.launch {
            Timber.d("db: initialize()")
            globalRunWhenDone = {
                Timber.d("db: startup: globalRunWhenDone() -> runWhenDone()")
                runWhenDone.invoke()
            }
            try {
                try {
                    read(context)
                } catch (e: Exception) {
                    Timber.e(e, "db: Unable to connect with FirebaseDatabase")
                    globalRunWhenDone?.invoke()
                }
            } catch (e: TimeoutCancellationException) {
                Timber.d(e, "db: Timed out trying to initialize FirebaseDatabase")
                globalRunWhenDone?.invoke()
            }
        }
    }

    /**
     * Reads the stored blocks again from Firebase (internal for testing)
     */
    internal fun read(context: Context): Job {
        return scope.launch {
            Timber.d("db: read()")
            try {
                // Stored blocks stay until the read brings the user's record (doRead), so an
                // offline start or a failed or cancelled read keeps them.
                Timber.d("db: initializing and getting")
                doRead()
            } catch (e: TimeoutCancellationException) {
                Timber.d(e, "db: Timed out trying to initialize FirebaseDatabase in read()")
                globalRunWhenDone?.invoke()
            }
        }
    }

    /**
     * Read Firebase RTDB
     * Keeps listening for value changes rather than reading a single value.
     */
    internal fun doRead(): Job {
        return scope.launch {
            Timber.d("db: doRead()")
            val start = SystemClock.elapsedRealtime()
            // With no firebaseApp the block is skipped and globalRunWhenDone is not invoked.
            FirebaseStartup.firebaseApp?.let {
                val database = FirebaseDatabase.getInstance(it)
                val myRef = database.getReference(USER_BLOCK_DATA)
                Timber.d("db: doRead() getInstance() in ${SystemClock.elapsedRealtime() - start}ms")
                // When offline no listener is attached and completion is reported straight away.
                if (NetworkUtilities.isOnlineOrToast()) {
                    try {
                        // addValueEventListener fires once with the current data and then on every
                        // change until removed; it is never removed here, so each remote change
                        // rewrites the blocks and calls globalRunWhenDone again.
                        myRef.addValueEventListener(object : ValueEventListener {
                            override fun onDataChange(snapshot: DataSnapshot) {
                                Timber.d("db: doRead() onDataChange() in ${SystemClock.elapsedRealtime() - start}ms")
                                Timber.d("db: doRead() onDataChange().getInstance() in ${SystemClock.elapsedRealtime() - start}ms")
                                try {
                                    // The record read replaces the stored blocks; with no blocks
                                    // for the user in it, none remain.
                                    if (!readDb(User.currentUser?.userId, snapshot)) ProfileBlocker.clearPrefs()
                                    globalRunWhenDone?.invoke()
                                } catch (e: Exception) {
                                    Timber.d(
                                        e,
                                        "db: Unable to read value from FirebaseDatabase in ${SystemClock.elapsedRealtime() - start}ms}"
                                    )
                                    globalRunWhenDone?.invoke()
                                }
                            }

                            // Called when the server refuses the listener, for example under
                            // database rules; completion is still reported and the stored blocks
                            // are left untouched.
                            override fun onCancelled(error: DatabaseError) {
                                Timber.d("db: doRead() onCancelled() in ${SystemClock.elapsedRealtime() - start}ms")
                                globalRunWhenDone?.invoke()
                            }
                        })
                    } catch (e: Exception) {
                        Timber.d(
                            e,
                            "db: Error trying to initialize FirebaseDatabase in read() in ${SystemClock.elapsedRealtime() - start}ms"
                        )
                        globalRunWhenDone?.invoke()
                    }
                } else {
                    globalRunWhenDone?.invoke()
                }
            }
        }
    }

    /**
     * Reads the current user's blocks from the snapshot into [ProfileBlocker].
     * Returns true when blocks were found.
     */
    internal fun readDb(
        currentUserId: String?,
        dataSnapshotToUse: DataSnapshot
    ): Boolean {
        Timber.d("db: readDb()")
        // The lookup path inside the snapshot is users/<encrypted id>/blocks. Returns false for a
        // null user id, a null encryption result or a missing blocks string; for example, blocks
        // present with no last_updated stores the current time as the update time.
        currentUserId?.let { userId ->
            val encryptedUserId = Crypt.encrypt(userId)
            encryptedUserId?.let {
                val value = dataSnapshotToUse.child(TABLE).child(it).child(BLOCKS)
                    .getValue(String::class.java)
                val lastUpdatedValue = dataSnapshotToUse.child(TABLE).child(it).child(LAST_UPDATED)
                    .getValue(Long::class.java)
                Timber.d("db: got value $value updated at $lastUpdatedValue")
                value?.let {
                    ProfileBlocker.setApiBlocksLastUpdated(lastUpdatedValue ?: System.currentTimeMillis())
                    ProfileBlocker.apiBlocks = it
                    return true
                }
            }
        }
        return false
    }

    /**
     * Deletes both the blocks and last_updated children of the user's record; with no firebaseApp
     * or a null encryption result it does nothing. removeValue runs asynchronously and its result
     * is not observed.
     */
    private fun removeDb(userId: String) {
        Timber.d("db: removeDb()")
        FirebaseStartup.firebaseApp?.let {
            val encryptedUserId = Crypt.encrypt(userId)
            encryptedUserId?.let { _ ->
                val database = FirebaseDatabase.getInstance(it)
                val ref = database.getReference(USER_BLOCK_DATA).child(TABLE).child(encryptedUserId)
                    .child(BLOCKS)
                ref.removeValue()
                val lastUpdatedRef =
                    FirebaseDatabase.getInstance(it).getReference(USER_BLOCK_DATA).child(TABLE)
                        .child(encryptedUserId).child(LAST_UPDATED)
                lastUpdatedRef.removeValue()
            }
        }
    }

    /**
     * Only exceptions thrown while building and starting the writes are logged here; the writes
     * themselves complete asynchronously and their outcome is not checked.
     */
    fun doWrite(context: Context, value: String) {
        Timber.d("db: doWrite()")
        try {
            writeDb(value)
        } catch (e: Exception) {
            Timber.e(e, "Unable to write to FirebaseDatabase")
        }
    }
    /**
     * Writes the current user's blocks and the update time to Firebase RTDB
     */
    private fun writeDb(value: String) {
        Timber.d("db: writeDb()")
        FirebaseStartup.firebaseApp?.let { firebase ->
            User.currentUser?.userId?.let { currentUserId ->
                Crypt.encrypt(currentUserId)?.let { hash ->
                    val database = FirebaseDatabase.getInstance(firebase)
                    val usersRef = database.getReference(USER_BLOCK_DATA).child(TABLE)
                    // Blocks and time are two separate setValue calls, so a reader can briefly see
                    // new blocks with the old last_updated; the time is this device's clock in
                    // epoch milliseconds.
                    usersRef.child(hash).child(BLOCKS).setValue(value)
                    usersRef.child(hash).child(LAST_UPDATED).setValue(System.currentTimeMillis())
                }
            }
        }
    }

    /**
     * Returns the whole asset text, or an empty string when the asset does not exist; other I/O
     * errors propagate, and use closes the reader either way.
     */
    private fun readAsset(filename: String, context: Context): String {
        try {
            return context.assets.open(filename)
                .bufferedReader()
                .use { reader ->
                    val jsonString = reader.readText()
                    jsonString
                }
        } catch (e: FileNotFoundException) {
            return ""
        }
    }

}
