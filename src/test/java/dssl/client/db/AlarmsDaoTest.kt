/*
 * Runs the alarms DAO against the app's alarms database, sending every call through withDao on one
 * worker thread so calls keep their order. The helpers build a category and an alarm with fixed
 * defaults. An alarm's creation time is its id in seconds, so a higher id is newer. The tests
 * cover saving categories and alarms with their contents, category diffs and re-saves that keep
 * the mute flag, and pending status updates that mask an alarm's stored status until removed.
 */
package dssl.client.db

import dssl.client.TrassirApp
import dssl.client.db.dao.alarms.AlarmsDao
import dssl.client.db.data.alarms.AlarmReviewInfo
import dssl.client.db.data.alarms.AlarmStatusUpdate
import dssl.client.db.entity.alarms.ImageContentEntity
import dssl.client.db.entity.alarms.P2PChannelContentEntity
import dssl.client.db.entity.alarms.PendingAlarmUpdateEntity
import dssl.client.db.entity.alarms.TrassirChannelContentEntity
import dssl.client.models.AlarmModel
import dssl.client.models.AlarmStatus
import dssl.client.models.CategoryDiffModel
import dssl.client.models.CategoryModel
import dssl.client.models.ImageContent
import dssl.client.models.P2PChannelContent
import dssl.client.models.TrassirChannelContent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Callable
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class AlarmsDaoTest {

    // The app's database allows no queries on the main thread, where Robolectric runs the test.
    private val worker = Executors.newSingleThreadExecutor()

    /**
     * submit hands the block to the worker and get blocks until it returns; an exception in the
     * block reaches the test wrapped in an ExecutionException.
     */
    private fun <T> withDao(block: AlarmsDao.() -> T): T {
        val dao = TrassirApp.getInstance().appComponent.getAlarmsDatabase().getAlarmsDao()
        return worker.submit(Callable { dao.block() }).get()
    }

    @After
    fun tearDown() {
        // Closing also runs on the worker, after any queued call; shutdown then lets its thread
        // end.
        withDao { TrassirApp.getInstance().appComponent.getAlarmsDatabase().close() }
        worker.shutdown()
    }

    private fun category(id: Long, name: String = "Motion", unprocessed: Int = 2) =
        CategoryModel(id, name, "Motion in the hall", 3, unprocessed, lastAlarm = null)

    /**
     * createdTimestampMicros is id × 1 000 000, so alarm 10 is at 10 000 000 µs and ids order
     * alarms by time; status, review and contents default to none.
     */
    private fun alarm(
        id: Long,
        categoryId: Long = 5,
        status: AlarmStatus? = null,
        reviewer: String? = null,
        reviewTs: Long? = null,
        images: List<ImageContent> = emptyList(),
        trassirChannels: List<TrassirChannelContent> = emptyList(),
        p2pChannels: List<P2PChannelContent> = emptyList()
    ) = AlarmModel(
        id = id, categoryId = categoryId, primaryAccount = "owner@example.com",
        createdTimestampMicros = id * 1_000_000, utcOffsetMinutes = 180, deviceGuid = "dev-1",
        deviceName = "Hall camera", deviceType = null, description = "Alarm $id", priority = null,
        isLiveMode = false, reviewerComment = null, isConfirmable = true, status = status,
        reviewer = reviewer, reviewTimestampMicros = reviewTs,
        images = images, trassirChannels = trassirChannels, p2pChannels = p2pChannels
    )

    @Test
    fun storesCategoriesAndAlarmsWithContents() {
        withDao {
            // Category 5 gets both alarms through categoryId's default; category 6 gets none.
            saveCategories(listOf(category(5), category(6, name = "Line crossing")))
            saveAlarms(listOf(
                alarm(10, images = listOf(ImageContent("img-1", "p1", "t1", "i1"))),
                alarm(
                    12, status = AlarmStatus.Confirmed, reviewer = "guard", reviewTs = 77,
                    trassirChannels = listOf(TrassirChannelContent("tc-1", null, "t2", "srv-1", "ch-1", "Hall")),
                    p2pChannels = listOf(P2PChannelContent("p2p-1", null, null, "ch-2", "hub-1", "Door"))
                )
            ))
        }

        val categories = withDao { getCategories() }
        // Categories come back in id order.
        assertEquals(listOf(5L, 6L), categories.map { it.id })
        assertEquals("Line crossing", categories[1].name)
        // The last alarm of category 5 is the newer one, 12, not the first one saved.
        assertEquals(12L, categories[0].lastAlarm?.id)
        assertEquals("Alarm 12", categories[0].lastAlarm?.description)
        assertNull(categories[1].lastAlarm)

        val alarms = withDao { getAlarms(5) }
        // Alarms come newest first: 12 (12 000 000 µs) before 10.
        assertEquals(listOf(12L, 10L), alarms.map { it.id })
        val (newest, oldest) = alarms
        assertEquals(AlarmReviewInfo("guard", 77), newest.processingInfo.reviewInfo)
        assertEquals(AlarmStatus.Confirmed, newest.processingInfo.status)
        // contents holds three lists. Alarm 12 has no images, and its two channel entities share
        // the third list, P2P before Trassir, each stamped with alarm id 12.
        assertEquals(
            listOf(
                emptyList(),
                emptyList(),
                listOf(
                    P2PChannelContentEntity("p2p-1", 12, null, null, "ch-2", "hub-1", "Door"),
                    TrassirChannelContentEntity("tc-1", 12, null, "t2", "srv-1", "ch-1", "Hall")
                )
            ),
            newest.contents
        )
        // An alarm that arrives without a status is stored as New, with no review.
        assertEquals(AlarmStatus.New, oldest.processingInfo.status)
        assertNull(oldest.processingInfo.reviewInfo)
        // Each stored content row carries its alarm's id, here 10.
        assertEquals(listOf(ImageContentEntity("img-1", 10, "p1", "t1", "i1")), oldest.contents[0])
        assertEquals("Hall camera", oldest.deviceName)
        // 10 × 1 000 000, from the alarm helper.
        assertEquals(10_000_000L, oldest.createdTimestampMicros)
    }

    @Test
    fun categoryUpdatesKeepAlarmsMuteFlagAndUnsetFields() {
        withDao {
            saveCategories(listOf(category(5)))
            saveAlarms(listOf(alarm(10, images = listOf(ImageContent("img-1", null, null, null)))))
            setMuted(5, true)
            // The diff sets only the name and unprocessed count; the mute flag set just before
            // survives it.
            applyCategoryDiff(5, CategoryDiffModel(name = "Renamed", unprocessedCount = 0))
        }
        val diffed = withDao { getCategories() }.single()
        assertEquals("Renamed", diffed.name)
        assertEquals(0, diffed.unprocessedCount)
        assertEquals(true, diffed.isMuted)

        // Saving the category again from the cloud keeps the device's mute flag and its alarms.
        withDao { saveCategories(listOf(category(5, name = "Motion", unprocessed = 4))) }
        val saved = withDao { getCategories() }.single()
        assertEquals("Motion", saved.name)
        assertEquals(4, saved.unprocessedCount)
        assertEquals(true, saved.isMuted)
        // Alarm 10's image row is still there after the category is saved again.
        assertEquals(1, withDao { getAlarm(10) }!!.contents[0].size)

        // An alarm saved again keeps only the contents it comes with.
        withDao { saveAlarms(listOf(alarm(10))) }
        // The earlier image row is gone once the alarm is saved without it.
        assertEquals(0, withDao { getAlarm(10) }!!.contents[0].size)
    }

    @Test
    fun pendingUpdateOverridesStatusUntilRemoved() {
        withDao {
            saveCategories(listOf(category(5)))
            saveAlarms(listOf(alarm(10), alarm(11)))
            addPendingUpdates(listOf(
                PendingAlarmUpdateEntity(10, "work-1", AlarmStatus.Confirmed, AlarmReviewInfo("guard", 99))
            ))
        }
        // Alarm 10's pending update replaces its stored New status and empty review as read.
        val pending = withDao { getAlarm(10) }!!.processingInfo
        assertEquals(AlarmStatus.Confirmed, pending.status)
        assertEquals(AlarmReviewInfo("guard", 99), pending.reviewInfo)
        // Alarm 11 has no pending update, so it keeps New.
        assertEquals(AlarmStatus.New, withDao { getAlarm(11) }!!.processingInfo.status)
        assertEquals(
            listOf(AlarmStatusUpdate(10, AlarmStatus.Confirmed, AlarmReviewInfo("guard", 99))),
            withDao { getPendingUpdates("work-1") }
        )

        withDao { removePendingUpdates("work-1") }
        assertEquals(emptyList<AlarmStatusUpdate>(), withDao { getPendingUpdates("work-1") })
        // With the update removed, the stored values show again.
        assertEquals(AlarmStatus.New, withDao { getAlarm(10) }!!.processingInfo.status)
        assertNull(withDao { getAlarm(10) }!!.processingInfo.reviewInfo)
    }
}
