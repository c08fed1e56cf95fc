/*
 * Presenter contract for cloud classify folders: query, create, rename and delete them, check a
 * name, and read the capacity.
 */
package ak.im.presenter;

public interface MiYunClassifyPresenter {
    void queryMiyunClassify();

    void queryMiyunCapacity();

    void createMiyunClassify(String name);

    void deleteMiyunClassify( long classifyId);

    void checkNameValidity( String name);

    void modifyMiyunClassify( String name,long miyunClassifyId);

    void initEmptyClassify();
    void destory();
}
