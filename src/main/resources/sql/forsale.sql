-- The database that the mappers in persistency read and write.
-- Load it as the server's administrator: mysql -u root < forsale.sql
CREATE DATABASE IF NOT EXISTS forsale;
CREATE USER IF NOT EXISTS 'forsale'@'localhost' IDENTIFIED BY 'forsale';
GRANT ALL PRIVILEGES ON forsale.* TO 'forsale'@'localhost';
USE forsale;

CREATE TABLE IF NOT EXISTS tblSessions (
	sessionId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	currentPlayerId INT NULL,
	phase INT NOT NULL,
	date DATETIME NOT NULL
);

CREATE TABLE IF NOT EXISTS tblPlayers (
	playerId INT NOT NULL,
	sessionId INT NOT NULL,
	playerName VARCHAR(255) NOT NULL,
	playerOffer INT NOT NULL,
	playerCoins INT NOT NULL,
	passedThisRound BOOLEAN NOT NULL,
	offeredHouseCardNumber INT NULL,
	PRIMARY KEY (sessionId, playerId),
	FOREIGN KEY (sessionId) REFERENCES tblSessions(sessionId) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS tblPlayerCards (
	playerId INT NOT NULL,
	sessionId INT NOT NULL,
	cardNumber INT NOT NULL,
	cardType INT NOT NULL,
	FOREIGN KEY (sessionId, playerId) REFERENCES tblPlayers(sessionId, playerId) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS tblGameCards (
	sessionId INT NOT NULL,
	cardNumber INT NOT NULL,
	location INT NOT NULL,
	FOREIGN KEY (sessionId) REFERENCES tblSessions(sessionId) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS tblHighscores (
	highscoreId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	playerName VARCHAR(255) NOT NULL,
	score INT NOT NULL
);
