-- Tables of the local database; DataBaseHelper.onCreate makes them in a new, empty database.
-- Screens insert categories rows positionally:
-- ('Protocol', CategoryId, '', Name, '', '', NumberOfItems, '0', '0', 'Yes').
CREATE TABLE categories (
    CategoryType TEXT, CategoryId INTEGER, ParentId INTEGER, Name TEXT, Description TEXT,
    _id INTEGER, NumberOfItems INTEGER, NumberOfPosts INTEGER, TimeLastMessage INTEGER, Visible TEXT);
CREATE TABLE protocols (
    ProtocolId INTEGER, Title TEXT, Text TEXT, Credit TEXT, Stars TEXT, NumberOfReviews INTEGER,
    FavoriteFlag TEXT);
CREATE TABLE categoryrelations (CategoryId INTEGER, ProtocolId INTEGER);
CREATE TABLE favoriteprotocols (ProtocolId INTEGER);
CREATE TABLE videos (VideoId INTEGER, CategoryId INTEGER, Title TEXT, Description TEXT, YouTubeId TEXT);
CREATE TABLE discussions (
    ThreadId INTEGER, CategoryId INTEGER, ParentId INTEGER, Subject TEXT, MessageText TEXT,
    SubmittedBy TEXT, SubmittedDate TEXT, NumberOfHits INTEGER, Lock TEXT);
CREATE TABLE contributors (UserName TEXT, FullName TEXT);
CREATE TABLE protocolreviews (ReviewId INTEGER, ProtocolId INTEGER, UserName TEXT, Stars TEXT, Review TEXT);
