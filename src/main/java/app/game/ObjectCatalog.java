package app.game;

public class ObjectCatalog
{
}
