/*
 * Saves, loads and removes templates through two DAOs, each operation as one runDbTask on the
 * shared database thread, so operations keep call order. Template data is copied into entities on
 * the calling thread before the task is queued. Loading rebuilds Template objects and hands them
 * to Settings.
 */
package dssl.client.data

import dssl.client.db.dao.TemplateChannelsDao
import dssl.client.db.dao.TemplateDao
import dssl.client.db.entity.TemplateChannelEntity
import dssl.client.db.entity.TemplateEntity
import dssl.client.restful.ChannelId
import dssl.client.restful.Settings
import dssl.client.restful.Template
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The stored templates: one row per template, one row per filled position.
 */
@Singleton
class TemplateRepository @Inject constructor(
    private val templateDao: TemplateDao,
    private val templateChannelsDao: TemplateChannelsDao
) : BaseRepository() {

    fun saveTemplate(template: Template) {
        val entity = TemplateEntity(template.localId, template.name, template.pattern)
        // Positions whose channel is null get no row. Example: 0→A, 1→null, 2→B gives rows for
        // positions 0 and 2 only.
        val channels = template.channels.entries
            .filter { it.value != null }
            .map { TemplateChannelEntity(template.localId, it.value.id, it.key) }
        runDbTask {
            templateDao.saveTemplate(entity)
            // Old rows are deleted before the new ones go in, so positions cleared since the last
            // save disappear; in the opposite order the new rows would be deleted too.
            templateChannelsDao.deleteTemplateChannels(entity.id)
            templateChannelsDao.insert(channels)
        }
    }

    /**
     * Puts the stored templates into Settings under their stored ids, as the app does at start.
     */
    fun loadTemplates(settings: Settings) {
        runDbTask {
            // All channel rows are read once and grouped by template id, so each template looks up
            // its rows in memory instead of querying again.
            val channels = templateChannelsDao.getTemplateChannels().groupBy { it.templateId }
            for (entity in templateDao.getTemplates()) {
                val template = Template()
                template.name = entity.name
                template.pattern = entity.pattern
                // A template with no rows gets no channels, since the lookup returns null.
                channels[entity.id]?.forEach { template.addChannelToPosition(it.position, ChannelId(it.channelId)) }
                // Each template goes to Settings under its stored id, on the database thread.
                settings.updateTemplate(entity.id, template)
            }
        }
    }

    /**
     * Its channel rows go with it (ON DELETE CASCADE).
     */
    fun removeTemplate(template: Template) {
        // The id is read now, so the task deletes this template even if the object changes before
        // the task runs.
        val id = template.localId
        runDbTask { templateDao.deleteTemplate(id) }
    }
}
