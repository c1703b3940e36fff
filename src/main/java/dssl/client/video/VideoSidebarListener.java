package dssl.client.video;

import dssl.client.restful.Template;

/**
 * What the template sidebar reports to its host; ids are template local ids.
 */
public interface VideoSidebarListener {
    void onTemplateSelected(Template template);

    void onTemplateEditing(int templateId);

    void onTemplateRemoved(int templateId);
}
