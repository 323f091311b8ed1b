package ru.mitario.cr3d_ru;

/**
 * класс провайдера для обмена файлами
 * идентификатор resource указан в /res/xml/file_paths.xml
 */
public class FileProvider extends androidx.core.content.FileProvider
{
    /**
     * The paths resource passed to the base class decides which files can be shared.
     */
    public FileProvider() {
        super(R.xml.file_paths);
    }
}
