/*
 * Holds one stored push message (title, content, time and integer id), the same four values the
 * SQLite helper's table keeps as columns.
 */
package com.obvanix.sdk.third.push.sqlite;

public class PDPushDAO {
   int id;
   String Title;
   String Content;
   Long Time;
   
   /**
    * The arguments come as title, content, time, id. The no-argument constructor leaves time null
    * and id zero until the setters fill them.
    */
   public PDPushDAO(String title,String content,Long time,int id) {
      this.Title = title;
      this.Content = content;
      this.Time = time;
      this.id     = id;
   }
   
   public int getId() {
      return id;
   }
   public void setId(int id) {
      this.id = id;
   }

   public PDPushDAO() {
   }
   
   public String getTitle() {
      return Title;
   }
   public void setTitle(String title) {
      Title = title;
   }
   public String getContent() {
      return Content;
   }
   public void setContent(String content) {
      Content = content;
   }
   public Long getTime() {
      return Time;
   }
   public void setTime(Long time) {
      Time = time;
   }

}
