/*
 * Declares blocking access to channels placed in templates. It offers a plain insert that aborts
 * on conflict, deletion of one template's channels, and a read of all rows in id order.
 */
package dssl.client.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import dssl.client.db.entity.TemplateChannelEntity;

import java.util.List;

@Dao
public interface TemplateChannelsDao {
  @Insert
  void insert(List<TemplateChannelEntity> channels);

  @Query("DELETE FROM template_channels WHERE template_id = :templateId")
  void deleteTemplateChannels(int templateId);

  @Query("SELECT * FROM template_channels ORDER BY id")
  List<TemplateChannelEntity> getTemplateChannels();
}
