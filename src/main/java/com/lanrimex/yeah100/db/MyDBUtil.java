/*
 * Wraps one xUtils DbUtils instance, opened on the database whose name and version are set in
 * DBConstant. It exposes that instance's save, update, delete and find calls, and subclasses such
 * as MessageDB build their own queries on the protected dbUtils field. The constructor creates
 * that handle, so every other method depends on it. Two methods add logic beyond delegation:
 * findAll orders any entity table by its id column, and findStudentByNo reads student rows with
 * raw SQL, builds StudentEntity objects by hand and loads each student's class with findById.
 */
package com.lanrimex.yeah100.db;

import android.content.Context;

import com.lanrimex.yeah100.db.base.DBConstant;
import com.lanrimex.yeah100.db.entity.ClassesEntity;
import com.lanrimex.yeah100.db.entity.StudentEntity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * XUtils 数据库工具类.
 *
 */
public class MyDBUtil implements DBConstant {

    protected DbUtils dbUtils;
    private boolean allowTransaction = true;

    public DbUtils getDBUtil() {
        return dbUtils;
    }

    public MyDBUtil(Context context) {
        //配置数据库
        DbUtils.DaoConfig daoConfig = new DbUtils.DaoConfig(context);
        daoConfig.setDbName(DB_NAME);
        daoConfig.setDbVersion(DB_VERSION);
        dbUtils = DbUtils.create(daoConfig);

        // Lets DbUtils run batch writes such as saveAll and deleteAll inside a transaction, and
        // configDebug then logs the SQL it runs.
        dbUtils.configAllowTransaction(allowTransaction);
        dbUtils.configDebug(true);
    }

    public void saveAll(List<?> entities) throws DbException {
        dbUtils.saveAll(entities);
    }

    public void delete(Object entity) throws DbException {
        dbUtils.delete(entity);
    }

    public void deleteAll(List<?> entities) throws DbException {
        dbUtils.deleteAll(entities);
    }

    public void saveOrUpdate(Object updateEntity) throws DbException {
        dbUtils.saveOrUpdate(updateEntity);
    }

    public void save(Object entity) throws DbException {
        dbUtils.save(entity);
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        return dbUtils.findById(entityType, idValue);
    }

    /**
     * 查询所有对象，通过id升序
     *
     * @param entityType 数据类型
     * @throws DbException
     */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        // The id column comes from the entity's @Id annotation, for example standard_id for
        // StandardEntity. The true flag of orderBy sorts that column in descending order.
        Table table = Table.get(dbUtils, entityType);
        String id = table.id.getColumnName();
        List<T> entityList = dbUtils.findAll(Selector.from(entityType).orderBy(id, true));
        return entityList;
    }

    /**
     * 学生查询
     * 根据学号student_no查询学生
     * @param studentNo 学号
     * @throws DbException
     */
    public StudentEntity findStudentByNo(String studentNo) throws DbException {
        String sql = "select * from student where student_no=?";

        StudentEntity student = null;
        // The student number is bound as a query parameter rather than spliced into the SQL
        // string.
        SqlInfo sqlInfo = new SqlInfo(sql, studentNo);
        List<DbModel> dbModelList = dbUtils.findDbModelAll(sqlInfo);
        // Each row overwrites student, so several matches return the last one and no match returns
        // null. Each row also costs one extra findById query for its class.
        for (int i = 0; i < dbModelList.size(); i++) {
            student = new StudentEntity();
            DbModel dbModel = dbModelList.get(i);
            student.setStudentId(dbModel.getInt(STUDENT_ID));
            student.setStudentName(dbModel.getString(STUDENT_NAME));
            student.setStudentNo(dbModel.getString(STUDENT_NO));
            student.setSex(dbModel.getInt(STUDENT_SEX));
            student.setRemark(dbModel.getString(STUDENT_REMARK));

            int classId = dbModel.getInt(CLASS_ID);
            ClassesEntity classesEntity = findById(ClassesEntity.class, classId);
            student.setClasses(classesEntity);
        }
        return student;
    }
}
