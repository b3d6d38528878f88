/*
 * Holds two SQL query strings over chart_list joined to user_list, for a caller to bind parameters
 * to and run.
 */
package cn.obsaren.fosun.ui.db;

public class ChartDBService
{

    /**
     * Binds four parameters in order: the two personIDs whose rows are returned, the personID
     * whose distinct cSMessageIDs limit the rows, and the row limit. Rows come newest timeStamp
     * first.
     */
    public static final String GET_CHARTLIST = "SELECT c.lastUpdateTime, u.headImageUrl, u.person, c.content, c.isCS, c.isPush, u.openId, c.timeStamp "
            + "FROM chart_list c INNER JOIN user_list u ON c.personID = u.personID "
            + "WHERE u.personID in(?, ?) AND c.cSMessageID in(SELECT DISTINCT cSMessageID FROM chart_list WHERE personID = ?) "
            + "ORDER BY c.timeStamp DESC LIMIT 0, ?";

    /**
     * Takes no parameters. unReadCount counts each person's isRead = 0 rows, and rows are kept
     * only when isCS = 0, IsDelete = 0 and lastUpdateTime equals some person's maximum.
     */
    public static final String GET_USERLIST = "SELECT u.headImageUrl, u.personID, u.person, c.content, c.lastUpdateTime, c.timeStamp, c.cSMessageID, c.isCS, tmp.unReadCount "
            + "FROM chart_list c INNER JOIN user_list u ON c.personID = u.personID "
            + "LEFT JOIN (SELECT SUM(CASE WHEN isRead = 0 THEN 1 ELSE 0 END) unReadCount, personid FROM chart_list GROUP BY personID) tmp ON tmp.personid = c.personID "
            + "WHERE c.lastUpdateTime IN (SELECT MAX(lastUpdateTime) FROM chart_list GROUP BY personID) AND c.isCS = 0 AND c.IsDelete = 0 GROUP BY u.person ORDER BY c.timeStamp DESC";

}
