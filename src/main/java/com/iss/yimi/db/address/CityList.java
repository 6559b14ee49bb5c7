/*
 * Fills the hat_city table with a fixed set of 347 rows, one execSQL INSERT per row, using the
 * SQLiteDatabase it is handed. Each row carries an explicit integer id, a six-character cityID
 * string, a display name in city and a father string that groups the row with its siblings; 34
 * distinct father values occur. Nothing here holds state, so the only ordering requirement is that
 * hat_city already exists with columns id, cityID, city and father before the call. Rows are
 * written in ascending id order, which in this data is also ascending cityID order, with each
 * father's rows kept together.
 */
package com.iss.yimi.db.address;

import android.database.sqlite.SQLiteDatabase;

/**
 * Static holder for the seed rows. It declares no fields and nothing in it creates an instance, so
 * the data is reached only by calling initCityList with a database handle.
 */
public class CityList {

    /**
     * Runs the INSERT statements one after another and returns nothing. It never reads or clears
     * hat_city first, so rows already there stay and these are added beside them. A second call
     * supplies the same id values again; whether that fails or stores duplicates depends on the
     * constraints hat_city declares on id. execSQL throws android.database.SQLException when a
     * statement fails, for example when the table or a column is absent or a constraint rejects a
     * row. The remaining inserts are then skipped. Outside a caller's transaction each statement
     * commits on its own, so rows inserted before the failure stay in the table.
     */
    public static void initCityList(SQLiteDatabase db) {

        // Every statement uses the same column order: id, cityID, city, father. id is an unquoted
        // integer literal, while cityID and father are quoted string literals handed to SQLite as
        // text. Values are written straight into the SQL string rather than passed through
        // execSQL's bindArgs overload. That holds only while no literal contains a single quote;
        // any new name with one must have it doubled inside the string.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (1,'110100','北京市','110000')");
        // The father value '110000' has two rows, ids 1 and 2. The name '县级行政区' here reappears at
        // ids 4 and 238 under other father values, so city is not unique. Code that must land on
        // exactly one row has to key on cityID or id, not on the name.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (2,'110200','县级行政区','110000')");
        // Father '120000' group, ids 3 and 4, with the same two-row shape as the group before it.
        // Its cityIDs are '120100' and '120200'. In every row of this method the first two
        // characters of cityID equal the first two of father, here '12' and '12'.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (3,'120100','天津市','120000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (4,'120200','县级行政区','120000')");
        // Father '130000' group, ids 5 to 15, eleven rows. cityID steps by 100 from '130100' to
        // '131100'. Each cityID is exactly six characters, so text order matches numeric order:
        // '130900' sorts before '131000' both as strings and as numbers. That keeps an ORDER BY on
        // cityID consistent whatever type the column stores.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (5,'130100','石家庄市','130000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (6,'130200','唐山市','130000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (7,'130300','秦皇岛市','130000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (8,'130400','邯郸市','130000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (9,'130500','邢台市','130000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (10,'130600','保定市','130000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (11,'130700','张家口市','130000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (12,'130800','承德市','130000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (13,'130900','沧州市','130000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (14,'131000','廊坊市','130000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (15,'131100','衡水市','130000')");
        // Father '140000' group, ids 16 to 26, eleven rows. cityID runs without gaps in steps of
        // 100 from '140100' to '141100', the same pattern as the group above.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (16,'140100','太原市','140000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (17,'140200','大同市','140000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (18,'140300','阳泉市','140000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (19,'140400','长治市','140000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (20,'140500','晋城市','140000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (21,'140600','朔州市','140000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (22,'140700','晋中市','140000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (23,'140800','运城市','140000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (24,'140900','忻州市','140000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (25,'141000','临汾市','140000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (26,'141100','吕梁市','140000')");
        // Father '150000' group, ids 27 to 38, twelve rows. After '150900' the cityIDs jump to
        // '152200', '152500' and '152900'. Codes within a group ascend but are not contiguous, so
        // a cityID cannot be computed from an id or a position in the group.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (27,'150100','呼和浩特市','150000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (28,'150200','包头市','150000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (29,'150300','乌海市','150000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (30,'150400','赤峰市','150000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (31,'150500','通辽市','150000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (32,'150600','鄂尔多斯市','150000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (33,'150700','呼伦贝尔市','150000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (34,'150800','巴彦淖尔市','150000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (35,'150900','乌兰察布市','150000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (36,'152200','兴安盟','150000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (37,'152500','锡林郭勒盟','150000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (38,'152900','阿拉善盟','150000')");
        // Father '210000' group, ids 39 to 52, fourteen rows. cityID climbs in unbroken steps of
        // 100 from '210100' to '211400'.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (39,'210100','沈阳市','210000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (40,'210200','大连市','210000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (41,'210300','鞍山市','210000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (42,'210400','抚顺市','210000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (43,'210500','本溪市','210000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (44,'210600','丹东市','210000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (45,'210700','锦州市','210000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (46,'210800','营口市','210000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (47,'210900','阜新市','210000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (48,'211000','辽阳市','210000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (49,'211100','盘锦市','210000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (50,'211200','铁岭市','210000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (51,'211300','朝阳市','210000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (52,'211400','葫芦岛市','210000')");
        // Father '220000' group, ids 53 to 61, nine rows. The first eight run from '220100' to
        // '220800', and the last jumps to '222400'.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (53,'220100','长春市','220000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (54,'220200','吉林市','220000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (55,'220300','四平市','220000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (56,'220400','辽源市','220000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (57,'220500','通化市','220000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (58,'220600','白山市','220000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (59,'220700','松原市','220000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (60,'220800','白城市','220000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (61,'222400','延边朝鲜族自治州','220000')");
        // Father '230000' group, ids 62 to 74, thirteen rows. The first twelve run from '230100'
        // to '231200', and the last jumps to '232700'.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (62,'230100','哈尔滨市','230000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (63,'230200','齐齐哈尔市','230000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (64,'230300','鸡西市','230000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (65,'230400','鹤岗市','230000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (66,'230500','双鸭山市','230000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (67,'230600','大庆市','230000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (68,'230700','伊春市','230000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (69,'230800','佳木斯市','230000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (70,'230900','七台河市','230000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (71,'231000','牡丹江市','230000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (72,'231100','黑河市','230000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (73,'231200','绥化市','230000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (74,'232700','大兴安岭地区','230000')");
        // Father '310000' has a single row, id 75. A group can hold just one entry, as the last
        // three statements also show. Code listing a father's children must therefore handle a
        // one-item result as well as larger ones.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (75,'310100','上海市','310000')");
        // Father '320000' group, ids 76 to 88, thirteen rows. cityID runs from '320100' to
        // '321300' in unbroken steps of 100.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (76,'320100','南京市','320000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (77,'320200','无锡市','320000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (78,'320300','徐州市','320000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (79,'320400','常州市','320000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (80,'320500','苏州市','320000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (81,'320600','南通市','320000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (82,'320700','连云港市','320000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (83,'320800','淮安市','320000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (84,'320900','盐城市','320000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (85,'321000','扬州市','320000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (86,'321100','镇江市','320000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (87,'321200','泰州市','320000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (88,'321300','宿迁市','320000')");
        // Father '330000' group, ids 89 to 99, eleven rows. cityID runs from '330100' to '331100'
        // in unbroken steps of 100.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (89,'330100','杭州市','330000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (90,'330200','宁波市','330000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (91,'330300','温州市','330000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (92,'330400','嘉兴市','330000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (93,'330500','湖州市','330000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (94,'330600','绍兴市','330000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (95,'330700','金华市','330000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (96,'330800','衢州市','330000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (97,'330900','舟山市','330000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (98,'331000','台州市','330000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (99,'331100','丽水市','330000')");
        // Father '340000' group, ids 100 to 116, seventeen rows. id 107 has cityID '340800' and id
        // 108 has '341000'. The id still rises by one while the cityID skips a step, another case
        // where id and code move independently.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (100,'340100','合肥市','340000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (101,'340200','芜湖市','340000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (102,'340300','蚌埠市','340000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (103,'340400','淮南市','340000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (104,'340500','马鞍山市','340000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (105,'340600','淮北市','340000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (106,'340700','铜陵市','340000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (107,'340800','安庆市','340000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (108,'341000','黄山市','340000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (109,'341100','滁州市','340000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (110,'341200','阜阳市','340000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (111,'341300','宿州市','340000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (112,'341400','巢湖市','340000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (113,'341500','六安市','340000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (114,'341600','亳州市','340000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (115,'341700','池州市','340000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (116,'341800','宣城市','340000')");
        // Father '350000' group, ids 117 to 125, nine rows. cityID runs from '350100' to '350900'.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (117,'350100','福州市','350000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (118,'350200','厦门市','350000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (119,'350300','莆田市','350000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (120,'350400','三明市','350000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (121,'350500','泉州市','350000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (122,'350600','漳州市','350000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (123,'350700','南平市','350000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (124,'350800','龙岩市','350000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (125,'350900','宁德市','350000')");
        // Father '360000' group, ids 126 to 136, eleven rows. cityID runs from '360100' to
        // '361100'.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (126,'360100','南昌市','360000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (127,'360200','景德镇市','360000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (128,'360300','萍乡市','360000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (129,'360400','九江市','360000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (130,'360500','新余市','360000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (131,'360600','鹰潭市','360000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (132,'360700','赣州市','360000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (133,'360800','吉安市','360000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (134,'360900','宜春市','360000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (135,'361000','抚州市','360000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (136,'361100','上饶市','360000')");
        // Father '370000' group, ids 137 to 153, seventeen rows. cityID runs from '370100' to
        // '371700' in unbroken steps of 100.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (137,'370100','济南市','370000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (138,'370200','青岛市','370000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (139,'370300','淄博市','370000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (140,'370400','枣庄市','370000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (141,'370500','东营市','370000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (142,'370600','烟台市','370000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (143,'370700','潍坊市','370000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (144,'370800','济宁市','370000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (145,'370900','泰安市','370000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (146,'371000','威海市','370000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (147,'371100','日照市','370000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (148,'371200','莱芜市','370000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (149,'371300','临沂市','370000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (150,'371400','德州市','370000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (151,'371500','聊城市','370000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (152,'371600','滨州市','370000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (153,'371700','荷泽市','370000')");
        // Father '410000' group, ids 154 to 170, seventeen rows. cityID runs from '410100' to
        // '411700' in unbroken steps of 100.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (154,'410100','郑州市','410000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (155,'410200','开封市','410000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (156,'410300','洛阳市','410000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (157,'410400','平顶山市','410000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (158,'410500','安阳市','410000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (159,'410600','鹤壁市','410000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (160,'410700','新乡市','410000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (161,'410800','焦作市','410000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (162,'410900','濮阳市','410000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (163,'411000','许昌市','410000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (164,'411100','漯河市','410000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (165,'411200','三门峡市','410000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (166,'411300','南阳市','410000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (167,'411400','商丘市','410000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (168,'411500','信阳市','410000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (169,'411600','周口市','410000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (170,'411700','驻马店市','410000')");
        // Father '420000' group, ids 171 to 184, fourteen rows. cityID goes '420100', '420200',
        // '420300' and then '420500' at id 174, so the step of 100 breaks here.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (171,'420100','武汉市','420000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (172,'420200','黄石市','420000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (173,'420300','十堰市','420000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (174,'420500','宜昌市','420000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (175,'420600','襄阳市','420000')");
        // Father '430000' group, ids 185 to 198, fourteen rows. cityID runs from '430100' to
        // '431300', and the last row jumps to '433100'.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (176,'420700','鄂州市','420000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (177,'420800','荆门市','420000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (178,'420900','孝感市','420000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (179,'421000','荆州市','420000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (180,'421100','黄冈市','420000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (181,'421200','咸宁市','420000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (182,'421300','随州市','420000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (183,'422800','恩施土家族苗族自治州','420000')");
        // This cityID ends in '9000' rather than following the hundreds sequence. It still sorts
        // after '422800' because both are six characters. The same shape appears at ids 236
        // ('469000') and 344 ('659000').
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (184,'429000','省直辖县级行政区','420000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (185,'430100','长沙市','430000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (186,'430200','株洲市','430000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (187,'430300','湘潭市','430000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (188,'430400','衡阳市','430000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (189,'430500','邵阳市','430000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (190,'430600','岳阳市','430000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (191,'430700','常德市','430000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (192,'430800','张家界市','430000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (193,'430900','益阳市','430000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (194,'431000','郴州市','430000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (195,'431100','永州市','430000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (196,'431200','怀化市','430000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (197,'431300','娄底市','430000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (198,'433100','湘西土家族苗族自治州','430000')");
        // Father '440000' group, ids 199 to 219, twenty-one rows, tied with the '510000' group as
        // the largest. Its cityIDs skip from '440900' to '441200', run to '442000', then jump to
        // '445100'. A query on father '440000' would return these twenty-one rows.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (199,'440100','广州市','440000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (200,'440200','韶关市','440000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (201,'440300','深圳市','440000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (202,'440400','珠海市','440000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (203,'440500','汕头市','440000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (204,'440600','佛山市','440000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (205,'440700','江门市','440000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (206,'440800','湛江市','440000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (207,'440900','茂名市','440000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (208,'441200','肇庆市','440000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (209,'441300','惠州市','440000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (210,'441400','梅州市','440000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (211,'441500','汕尾市','440000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (212,'441600','河源市','440000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (213,'441700','阳江市','440000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (214,'441800','清远市','440000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (215,'441900','东莞市','440000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (216,'442000','中山市','440000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (217,'445100','潮州市','440000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (218,'445200','揭阳市','440000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (219,'445300','云浮市','440000')");
        // Father '450000' group, ids 220 to 233, fourteen rows. cityID runs from '450100' to
        // '451400' without gaps.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (220,'450100','南宁市','450000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (221,'450200','柳州市','450000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (222,'450300','桂林市','450000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (223,'450400','梧州市','450000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (224,'450500','北海市','450000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (225,'450600','防城港市','450000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (226,'450700','钦州市','450000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (227,'450800','贵港市','450000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (228,'450900','玉林市','450000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (229,'451000','百色市','450000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (230,'451100','贺州市','450000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (231,'451200','河池市','450000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (232,'451300','来宾市','450000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (233,'451400','崇左市','450000')");
        // Father '460000' group, ids 234 to 236, three rows. The third has cityID '469000', which
        // follows '460200' in both text and numeric order.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (234,'460100','海口市','460000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (235,'460200','三亚市','460000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (236,'469000','省直辖县级行政单位','460000')");
        // Father '500000' group, ids 237 to 239, three rows. id 238 reuses the name stored at ids
        // 2 and 4. id 239 has a one-character name, so code that trims or abbreviates names must
        // accept a name that short.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (237,'500100','重庆市','500000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (238,'500200','县级行政区','500000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (239,'500300','市','500000')");
        // Father '510000' group, ids 240 to 260, twenty-one rows. It starts at '510100' and
        // continues at '510300'. Its last three rows jump to the '5132xx' to '5134xx' range.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (240,'510100','成都市','510000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (241,'510300','自贡市','510000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (242,'510400','攀枝花市','510000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (243,'510500','泸州市','510000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (244,'510600','德阳市','510000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (245,'510700','绵阳市','510000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (246,'510800','广元市','510000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (247,'510900','遂宁市','510000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (248,'511000','内江市','510000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (249,'511100','乐山市','510000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (250,'511300','南充市','510000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (251,'511400','眉山市','510000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (252,'511500','宜宾市','510000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (253,'511600','广安市','510000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (254,'511700','达州市','510000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (255,'511800','雅安市','510000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (256,'511900','巴中市','510000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (257,'512000','资阳市','510000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (258,'513200','阿坝藏族羌族自治州','510000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (259,'513300','甘孜藏族自治州','510000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (260,'513400','凉山彝族自治州','510000')");
        // Father '520000' group, ids 261 to 269, nine rows. Four rows run from '520100' to
        // '520400', and five rows lie between '522200' and '522700'.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (261,'520100','贵阳市','520000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (262,'520200','六盘水市','520000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (263,'520300','遵义市','520000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (264,'520400','安顺市','520000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (265,'522200','铜仁地区','520000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (266,'522300','黔西南布依族苗族自治州','520000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (267,'522400','毕节地区','520000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (268,'522600','黔东南苗族侗族自治州','520000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (269,'522700','黔南布依族苗族自治州','520000')");
        // Father '530000' group, ids 270 to 285, sixteen rows. cityID starts at '530100', resumes
        // at '530300', and ends at '533400'.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (270,'530100','昆明市','530000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (271,'530300','曲靖市','530000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (272,'530400','玉溪市','530000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (273,'530500','保山市','530000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (274,'530600','昭通市','530000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (275,'530700','丽江市','530000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (276,'530800','普洱市','530000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (277,'530900','临沧市','530000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (278,'532300','楚雄彝族自治州','530000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (279,'532500','红河哈尼族彝族自治州','530000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (280,'532600','文山壮族苗族自治州','530000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (281,'532800','西双版纳傣族自治州','530000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (282,'532900','大理白族自治州','530000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (283,'533100','德宏傣族景颇族自治州','530000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (284,'533300','怒江傈僳族自治州','530000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (285,'533400','迪庆藏族自治州','530000')");
        // Father '540000' group, ids 286 to 292, seven rows. '540100' is followed by six codes
        // from '542100' to '542600'.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (286,'540100','拉萨市','540000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (287,'542100','昌都地区','540000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (288,'542200','山南地区','540000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (289,'542300','日喀则地区','540000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (290,'542400','那曲地区','540000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (291,'542500','阿里地区','540000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (292,'542600','林芝地区','540000')");
        // Father '610000' group, ids 293 to 302, ten rows. cityID runs from '610100' to '611000'
        // in unbroken steps of 100.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (293,'610100','西安市','610000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (294,'610200','铜川市','610000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (295,'610300','宝鸡市','610000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (296,'610400','咸阳市','610000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (297,'610500','渭南市','610000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (298,'610600','延安市','610000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (299,'610700','汉中市','610000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (300,'610800','榆林市','610000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (301,'610900','安康市','610000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (302,'611000','商洛市','610000')");
        // Father '620000' group, ids 303 to 316, fourteen rows. Twelve rows run from '620100' to
        // '621200', and two follow at '622900' and '623000'.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (303,'620100','兰州市','620000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (304,'620200','嘉峪关市','620000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (305,'620300','金昌市','620000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (306,'620400','白银市','620000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (307,'620500','天水市','620000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (308,'620600','武威市','620000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (309,'620700','张掖市','620000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (310,'620800','平凉市','620000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (311,'620900','酒泉市','620000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (312,'621000','庆阳市','620000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (313,'621100','定西市','620000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (314,'621200','陇南市','620000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (315,'622900','临夏回族自治州','620000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (316,'623000','甘南藏族自治州','620000')");
        // Father '630000' group, ids 317 to 324, eight rows. '630100' is followed by codes from
        // '632100' to '632800'.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (317,'630100','西宁市','630000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (318,'632100','海东地区','630000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (319,'632200','海北藏族自治州','630000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (320,'632300','黄南藏族自治州','630000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (321,'632500','海南藏族自治州','630000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (322,'632600','果洛藏族自治州','630000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (323,'632700','玉树藏族自治州','630000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (324,'632800','海西蒙古族藏族自治州','630000')");
        // Father '640000' group, ids 325 to 329, five rows. cityID runs from '640100' to '640500'.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (325,'640100','银川市','640000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (326,'640200','石嘴山市','640000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (327,'640300','吴忠市','640000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (328,'640400','固原市','640000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (329,'640500','中卫市','640000')");
        // Father '650000' group, ids 330 to 344, fifteen rows. cityID starts at '650100' and ends
        // with '659000' at id 344.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (330,'650100','乌鲁木齐市','650000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (331,'650200','克拉玛依市','650000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (332,'652100','吐鲁番地区','650000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (333,'652200','哈密地区','650000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (334,'652300','昌吉回族自治州','650000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (335,'652700','博尔塔拉蒙古自治州','650000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (336,'652800','巴音郭楞蒙古自治州','650000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (337,'652900','阿克苏地区','650000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (338,'653000','克孜勒苏柯尔克孜自治州','650000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (339,'653100','喀什地区','650000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (340,'653200','和田地区','650000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (341,'654000','伊犁哈萨克自治州','650000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (342,'654200','塔城地区','650000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (343,'654300','阿勒泰地区','650000')");
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (344,'659000','自治区直辖县级行政区','650000')");
        // Father '710000' has a single row, id 345. Its cityID '711000' has '10' where most groups
        // start at '01', yet the shared two-character prefix ('71' and '71') still holds.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (345,'711000','台湾','710000')");
        // Father '810000' has a single row, id 346, with cityID '811000'. This follows the same
        // shape as the row above: one child whose code keeps the parent's first two characters.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (346,'811000','香港','810000')");
        // Final row, id 347, father '820000'. It is the largest id and the largest cityID written
        // here. Any row appended later needs an id above 347 and a cityID above '821000' to keep
        // id order and cityID order aligned as they are throughout this method.
        db.execSQL("insert into hat_city (id, cityID, city, father) VALUES (347,'821000','澳门','820000')");
    }
}
