/*
 * Builds the greenDAO session for ServerSavedInfo. The constructor clones that DAO's config from
 * the shared map, gives the clone its own identity scope, creates the DAO bound to this session
 * and registers it under the entity class, so entity-based lookups reach it.
 */
package com.tv.onweb.dataprovider;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig serverSavedInfoDaoConfig;

    private final ServerSavedInfoDao serverSavedInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope, apart from other sessions built from
        // the same map.
        serverSavedInfoDaoConfig = daoConfigMap.get(ServerSavedInfoDao.class).clone();
        serverSavedInfoDaoConfig.initIdentityScope(type);

        serverSavedInfoDao = new ServerSavedInfoDao(serverSavedInfoDaoConfig, this);

        registerDao(ServerSavedInfo.class, serverSavedInfoDao);
    }

    public void clear() {
        serverSavedInfoDaoConfig.clearIdentityScope();
    }

    public ServerSavedInfoDao getServerSavedInfoDao() {
        return serverSavedInfoDao;
    }

}
