/*
 * Declares Room storage for templates: saving replaces a conflicting row instead of failing,
 * deleting goes by id, and listing returns all rows in ascending id order.
 */
package dssl.client.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import dssl.client.db.entity.TemplateEntity;

import java.util.List;

@Dao
public interface TemplateDao {
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void saveTemplate(TemplateEntity template);

  @Query("DELETE FROM templates WHERE id = :id")
  void deleteTemplate(int id);

  @Query("SELECT * FROM templates ORDER BY id")
  List<TemplateEntity> getTemplates();
}
